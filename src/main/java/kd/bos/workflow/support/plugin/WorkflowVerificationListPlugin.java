/*
 * Guards list operations on workflow verification records and clears a related message cache after
 * deletes. Before a modify it requires exactly one selected row; before a delete it loads the form
 * numbers of the selected rows and stores them, comma-joined, in the page cache under
 * "formNumbers". After the delete operation, afterDoOperation reads that entry back and clears the
 * check-right app id cache for each form number.
 */
package kd.bos.workflow.support.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.Modify;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.message.service.util.MessageCacheUtils;

/**
 * 流程验证标识支撑插件
 */
public class WorkflowVerificationListPlugin extends AbstractListPlugin {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
		// A null selection skips this check.
		if (args.getSource() instanceof Modify && (null != rows && rows.size() != 1)) {
			getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "WorkflowVerificationListPlugin_1", "bos-wf-unittest"));
			args.setCancel(true);
		}
		if (args.getSource() instanceof Delete) {
			if (WfUtils.isNotEmptyForCollection(rows)) {
				StringBuilder formNumbers = new StringBuilder();
				List<Object> ids = new ArrayList<>();
				if(WfUtils.isNotEmptyForCollection(rows)) {
					for (ListSelectedRow row : rows) {
						ids.add(row.getPrimaryKeyValue());
					}
				}
				// The form numbers are read here, while the selected records still exist, because
				// afterDoOperation needs them once the delete has run.
				QFilter[] filters = new QFilter[] {new QFilter("id","in",ids)};
				DynamicObject[] ret = BusinessDataServiceHelper.load("wf_verification", "id,formnumber", filters);
				if(null != ret && ret.length > 0) {
					for (DynamicObject item: ret) {
						// Each number gets a leading comma and substring(1) drops the first one;
						// e.g. "A" and "B" build ",A,B", stored as "A,B".
						formNumbers.append(",").append(item.getString("formnumber"));
					}
					this.getPageCache().put("formNumbers",formNumbers.toString().substring(1));
				}
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String op = afterDoOperationEventArgs.getOperateKey();
		if("delete".equals(op)){
			// The entry is written only when the load found records; otherwise nothing is cleared.
			Object keys = this.getPageCache().get("formNumbers");
			if(null != keys) {
				String[] formNumbers = keys.toString().split(",");
				for (String formNumber: formNumbers) {
					MessageCacheUtils.cleanCheckRightAppIdCache(formNumber);
				}
			}
		}
	}
}
