// Stand-in for the host platform's workflow extension plug-in: the engine's calls, none doing anything by default.
package kd.bos.workflow.engine.extitf;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.ProcessInstanceMainOrgView;
import kd.bos.workflow.api.ViewFlowChartPermParam;
import kd.bos.workflow.engine.dynprocess.CustomizedAuditResult;
import kd.bos.workflow.engine.dynprocess.JointResultInfo;
import kd.bos.workflow.engine.task.Comment;

public interface IWorkflowPlugin {
    default CustomizedAuditResult getJointAuditResult(AgentExecution execution, JointResultInfo info) {
        return null;
    }

    default void notify(AgentExecution execution) {
    }

    default void notifyByWithdraw(AgentExecution execution) {
    }

    default List<Long> calcUserIds(AgentExecution execution) {
        return null;
    }

    default boolean hasTrueCondition(AgentExecution execution) {
        return false;
    }

    default Map<Object, Boolean> getBillPermissions(long userId, String entityNumber, List<Object> businessKeys) {
        return null;
    }

    default List<ProcessInstanceMainOrgView> hasViewFlowChartPermProcessInstance(ViewFlowChartPermParam param) {
        return null;
    }

    default List<Comment> filterApprovalRecordByAuth(List<Comment> comments) {
        return null;
    }
}
