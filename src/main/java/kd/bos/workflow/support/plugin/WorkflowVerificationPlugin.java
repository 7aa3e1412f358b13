/*
 * Edits a workflow verification record that ties a form to the app used for its permission check.
 * Choosing a form fills the appnumber dropdown with the form entity's own app and the apps it is
 * published to, and copies the form's number into formnumber. Every operation is cancelled until
 * both a form and an app are chosen. A successful save clears the check-right app id cache for
 * that form number and closes the page. The "modify" page cache flag, set once the form field
 * changes, makes afterBindData stop rebuilding the dropdown.
 */
package kd.bos.workflow.support.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.message.service.util.MessageCacheUtils;

/**
 * 流程验证标识支撑插件
 */
public class WorkflowVerificationPlugin extends AbstractWorkflowSupportPlugin {

	private static final String FORMID = "formid";

	private static final String FORMNUMBER = "formnumber";

	private static final String APPNUMBER = "appnumber";

	@Override
	public void registerListener(EventObject e) {
		addClickListeners(new String[] { FORMID });
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		if("true".equals(this.getPageCache().get("modify"))){
			return;
		}
		//加载应用发布信息
		Object formId = this.getModel().getValue(FORMID);
		if(null != formId){
			DynamicObject billObject = (DynamicObject)formId;
			// String.valueOf turns a null number into "null", which initDropDown rejects.
			initDropDown(String.valueOf(billObject.getString("number")));
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// These checks run before every operation, not only save, and stop at the first missing
		// value.
		Object formId = this.getModel().getValue(FORMID);
		if(null == formId){
			getView().showErrorNotification(ResManager.loadKDString("请选择表单对象。", "WorkflowVerificationPlugin_1", "bos-wf-unittest"));
			args.setCancel(true);
			return;
		}
		Object appNumber = this.getModel().getValue(APPNUMBER);
		if(WfUtils.isEmptyString(appNumber)){
			getView().showErrorNotification(ResManager.loadKDString("请选择验权应用。", "WorkflowVerificationPlugin_2", "bos-wf-unittest"));
			args.setCancel(true);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String op = afterDoOperationEventArgs.getOperateKey();
		if("save".equals(op) && afterDoOperationEventArgs.getOperationResult().isSuccess()){
			String formNumber = (String) this.getModel().getValue(FORMNUMBER);
			// After a successful save, the check-right app id cache is cleared for this form number,
			// and then the page closes; a failed save keeps the page open with the user's edits.
			MessageCacheUtils.cleanCheckRightAppIdCache(formNumber);
			getView().close();
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		IDataEntityProperty property = e.getProperty();
		String propName = property.getName();
		ChangeData[] changeData = e.getChangeSet();
		// Only the first change entry is read.
		Object newValue = changeData[0].getNewValue();
		if(FORMID.equals(propName)){
			// Set before the null check, so clearing the form also stops later afterBindData calls
			// from rebuilding the dropdown.
			this.getPageCache().put("modify","true");
			DynamicObject billObject = (DynamicObject) newValue;
			//表单被清空时不再加载
			if(null == billObject){
				return;
			}
			String formNumber = String.valueOf(billObject.getString("number"));
			initDropDown(formNumber);
			// formnumber is the field afterDoOperation reads to choose which cache entry to clear
			// after a save.
			this.getModel().setValue(FORMNUMBER, formNumber);
		}
	}

	//初始化下拉框
	private void initDropDown(String formNumber){
		// Returning here leaves the current dropdown items untouched.
		if(WfUtils.isEmpty(formNumber) || "null".equalsIgnoreCase(formNumber))
			return;
		List<ComboItem> comboItems = new ArrayList<>();
		Map<String, String> dataMap = new HashMap<>();
		if(WfUtils.isNotEmptyString(formNumber)){
			DynamicObjectCollection apps = BizAppServiceHelp.getAllBizApps();
			Map<String,String> idToNumber = new HashMap<>();
			Map<String,String> numberToName = new HashMap<>();
			if(WfUtils.isNotEmptyForCollection(apps)){
				// Two lookups are built from all business apps: id to number, for resolving
				// publish app ids, and number to name, for the captions.
				for (DynamicObject obj: apps) {
					String id= obj.getString("id");
					String number = obj.getString("number");
					idToNumber.put(id,number);
					String name = obj.getString("name");
					numberToName.put(number,name);
				}
			}
			String entityNum = FormMetadataCache.getFormConfig(formNumber).getEntityTypeId();
			String appNumberOfEntity = EntityMetadataCache.getDataEntityType(entityNum).getBizAppNumber();
			// Keying by app number means an app that is both the entity's own app and a publish
			// app appears once.
			dataMap.put(appNumberOfEntity,numberToName.get(appNumberOfEntity));
			PermissionControlType permissionControlType = EntityMetadataCache.getPermissionControlType(entityNum);
			if(permissionControlType != null){
				List<String> publishAppIds = permissionControlType.getPublishApps();
				if(WfUtils.isNotEmptyForCollection(publishAppIds)){
					for (String id: publishAppIds) {
						String appNumber = idToNumber.get(id);
						dataMap.put(appNumber,numberToName.get(appNumber));
					}
				}
			}
		}
		dataMap.forEach((k,v) -> {
			ComboItem comboItem = new ComboItem();
			LocaleString localeString = new LocaleString();
			// Each caption reads name(number) and the stored value is the number; e.g. an app
			// named "Finance" with number "fi" shows "Finance(fi)".
			localeString.setLocaleValue(v+'('+k+')');
			comboItem.setCaption(localeString);
			comboItem.setValue(k);
			comboItems.add(comboItem);
		});
		ComboEdit comboEdit = (ComboEdit) getControl(APPNUMBER);
		// The items are replaced, not merged, each time a form is chosen.
		comboEdit.setComboItems(comboItems);
	}
}
