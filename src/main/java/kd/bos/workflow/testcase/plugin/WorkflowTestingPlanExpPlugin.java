/*
 * A condition-expression dialog for a workflow testing plan. When opened with an entityNumber
 * custom parameter, it fills the insertfield combo with fields of that entity and caches a
 * field-number-to-display-name map as JSON under numberMapName in the page cache. Choosing a field
 * or entering a value rebuilds the content field as one equality expression. OK returns content to
 * the parent view and closes, while Cancel closes without returning data.
 */
package kd.bos.workflow.testcase.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;

/**
 * 
 * @description：测试方案条件表达式设置插件
 */
public class WorkflowTestingPlanExpPlugin extends AbstractWorkflowPlugin {
	private static final String BTN_OK = "btnok";
	private static final String BTN_CANCEL = "btncancel";
	private static final String INSERTFIELD = "insertfield";
	private static final String VALUEFIELD = "valuefield";
	private static final String CONTENT = "content";
	public static final String NUMBERMAPNAME = "numberMapName";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(new String[]{BTN_OK, BTN_CANCEL});
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String entityNumber = (String) parameter.getCustomParam("entityNumber");
		// Without an entity number the field combo keeps no items.
		if(WfUtils.isEmptyString(entityNumber)) {
			return;
		}
		setFieldComboItems(entityNumber);
	}

	private void setFieldComboItems(String entityNumber) {
		Map<String,String> numberMapName = new HashMap<String,String>();
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		// The iteration order of getAllFields decides the order of the combo items.
		Iterator<IDataEntityProperty> iter = entityType.getAllFields().values().iterator();
		ComboItem item;
		IDataEntityProperty fieldProp;
		List<ComboItem> items = new ArrayList<ComboItem>();
		while (iter.hasNext()) {
			item = new ComboItem();
			fieldProp = iter.next();
			//只取主实体上的字段，排除基础资料和附件字段
			if(fieldProp instanceof IFieldHandle) {
				// A field is kept when its parent has an empty name or is named exactly
				// entityNumber, and fields under any other parent are skipped.
				if (!WfUtils.isNotEmpty(fieldProp.getParent().getName()) || entityNumber.equals(fieldProp.getParent().getName())) {
					if(!(fieldProp instanceof BasedataProp) && !(fieldProp instanceof AttachmentProp)) {
						item.setValue(fieldProp.getName());
						item.setCaption(((IFieldHandle)fieldProp).getDisplayName());
						// If two kept fields share a name, the later caption overwrites the
						// earlier one in the map.
						numberMapName.put(item.getValue(),item.getCaption().toString());
						items.add(item);
					}
				}
			}
		}
		ComboEdit fieldCombo = this.getControl(INSERTFIELD);
		this.getPageCache().put(NUMBERMAPNAME, SerializationUtils.toJsonString(numberMapName));
		fieldCombo.setComboItems(items);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control ctl = (Control) evt.getSource();
		// The key is lowercased so it matches the lowercase button constants.
		String key = ctl.getKey().toLowerCase();
		if (BTN_OK.equals(key)) {
			confirm();
		}
		if (BTN_CANCEL.equals(key)) {
			closeWin();
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName().toLowerCase();
		if (propertyName.equals(INSERTFIELD) || propertyName.equals(VALUEFIELD)) {
			//如果信息元素变化，清空输入值元素的值
			if(propertyName.equals(INSERTFIELD)){
				// The old value is cleared so it is not paired with a newly chosen field.
				this.getModel().setValue(VALUEFIELD, "");
			}
			String content = "";
			Object insertField = this.getModel().getValue(INSERTFIELD);			
			Object valueField = this.getModel().getValue(VALUEFIELD);
			if (null != insertField) {
				// For field billno and value A01 this gives {billno==A01}, and a null value is
				// concatenated as the text null.
				content = "{" + insertField + "==" + valueField + "}";
			}
			// Content is written even when it is empty, so a cleared field also clears the old
			// expression.
			this.getModel().setValue(CONTENT, content);
		}
	}

	private void confirm() {
		Map<String, Object> returnData = new HashMap<String, Object>();
		returnData.put(CONTENT, this.getModel().getValue(CONTENT));
		// The parent view receives a map with the single key content.
		this.getView().returnDataToParent(returnData);
		this.getView().close();
	}

	private void closeWin() {
		this.getView().close();
	}
}
