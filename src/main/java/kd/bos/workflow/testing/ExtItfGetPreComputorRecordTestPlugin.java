/*
 * Fetches the precomputed flow record for the process instance that triggered the plugin and
 * writes it to the log as one info line, listing each node name with its assignee name, or a fixed
 * message when the record has no items.
 */
package kd.bos.workflow.testing;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.engine.precomputor.IPreComputorRecord;
import kd.bos.workflow.engine.precomputor.IPreComputorRecordItem;

/**
 * 获取流程流转行记录扩展插件
 *
 */
public class ExtItfGetPreComputorRecordTestPlugin implements IWorkflowPlugin {
    private Log log = LogFactory.getLog(getClass());

    @Override
    public void notify(AgentExecution execution) {
        Long procInstId = execution.getProcessInstanceId();
        IPreComputorRecord computorRecord = WorkflowServiceHelper.getPreComputorRecord(procInstId);
        List<IPreComputorRecordItem> dataList = computorRecord.getPcrData();
        // A null list and an empty list both take the else branch, so an empty record logs the
        // same text as a missing one.
        if (dataList != null && dataList.size() > 0){
            StringBuilder sb = new StringBuilder();
            sb.append("WorkflowServiceHelper_getPreComputorRecord. ");
            dataList.forEach(item -> {
                ILocaleString nodeName = item.getNodeName();
                ILocaleString assigneeName = item.getAssigneeName();
                // Null names are written as empty strings, so two items A/Bob and B/null give "A,
                // assigneeName: Bob; B, assigneeName: ; " after the prefix.
                sb.append(nodeName == null ? "" : nodeName.toString())
                        .append(", assigneeName: ")
                        .append(assigneeName == null ? "" : assigneeName.toString())
                        .append("; ");
            });
            log.info(sb.toString());
        } else {
            log.info("WorkflowServiceHelper_getPreComputorRecord, result is null.");
        }
    }
}
