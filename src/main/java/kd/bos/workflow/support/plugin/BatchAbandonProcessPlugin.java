/*
 * Ends the workflow of every business key typed into a form field when the batch button is
 * clicked. The text is split on one separator, and each key is abandoned separately, so one
 * failure does not stop the rest. Afterwards one operation-log entry lists all keys and a success
 * tip is shown.
 */
package kd.bos.workflow.support.plugin;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;

/**
 * 终止流程（支持多个业务主键批量处理）
 */
public class BatchAbandonProcessPlugin extends AbstractWorkflowPlugin {

	private static Log logger = LogFactory.getLog(BatchAbandonProcessPlugin.class);

	private final static String BUTTON_BATCHABANDON = "button_batchabandon";

	@Override
	public void registerListener(EventObject e) {
		addClickListeners(BUTTON_BATCHABANDON);
	}

	@Override
	public void click(EventObject evt) {
		Control ctrl = (Control) evt.getSource();
		if (BUTTON_BATCHABANDON.equals(ctrl.getKey())) {
			IDataModel model = this.getModel();
			Object businesskeysObj = model.getValue("businesskeys");
			// checkParams returns true when there is nothing to process, so true here means stop
			// and prompt for input.
			if (checkParams(businesskeysObj)) {
				getView().showTipNotification(ResManager.loadKDString("请输入业务主键", "BatchAbandonProcessPlugin_1", "bos-wf-unittest"));
				return;
			}
			// 按换行 \n、回车 \r 或逗号 区分业务主键 即businessKeys
			executeBatchAbandonProcess(businesskeysObj);
		}
	}

	private void executeBatchAbandonProcess(Object businesskeysObj) {
	    String businessKey = String.valueOf(businesskeysObj);
		// If no separator is found, the whole text stays as a single key.
		String[] businessKeys = {businessKey};

		// 判断不同的分割字符
        if (businessKey.contains("\n")) {
            // Only the first separator found is used, checked in the order newline, carriage
            // return, comma; for "a,b\nc" this gives "a,b" and "c".
            businessKeys = businessKey.split("\n");
        } else if (businessKey.contains("\r")) {
            businessKeys = businessKey.split("\r");
        }else if (businessKey.contains(",")) {
            businessKeys = businessKey.split(",");
        }
		for (int index = 0; index < businessKeys.length; index++) {
			try {
				// Keys are passed exactly as split, including any spaces or empty pieces. An
				// exception is logged with its stack trace and the loop moves on to the next key.
				WorkflowServiceHelper.abandonByBusienssKey(businessKeys[index]);
			} catch (Exception e) {
				logger.info("batch abandon process occurred exception: businessKey-{},exception-{}", businessKeys[index],
						WfUtils.getExceptionStacktrace(e));
			}
		}
		//记录日志
		WfUtils.addOpLog("wf_execution", "batchAbandonProcess", new MultiLangEnumBridge("批量终止流程", "BatchAbandonProcessPlugin_3", "bos-wf-unittest"),
				null, new Object[]{String.format("[%s]", StringUtils.join(businessKeys, ","))});
		
		// This tip is shown after every run, even when some keys failed; failures appear only in
		// the log.
		this.getView().showSuccessNotification(ResManager.loadKDString("批量终止操作完成。", "BatchAbandonProcessPlugin_2", "bos-wf-unittest"));
	}

	/**
	 * Returns true for a null value or one whose text is empty; text made only of spaces passes as
	 * input.
	 */
	private boolean checkParams(Object businesskeysObj) {
		if (Objects.isNull(businesskeysObj) || String.valueOf(businesskeysObj).length() == 0) {
			return true;
		}
		return false;
	}

}
