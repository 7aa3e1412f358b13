/*
 * Workflow plugin for the joint-audit extension point. It logs the vote counts and each approver's
 * result, then builds the audit outcome only from execution variables, not from the votes. Whether
 * the audit is over, whether it passed, and the custom result number are read from the
 * customizedAuditResultOver, customizedAuditResultPass and resultNumber variables.
 */
package kd.bos.workflow.testing;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.dynprocess.CustomizedAuditResult;
import kd.bos.workflow.engine.dynprocess.JointAuditInfo;
import kd.bos.workflow.engine.dynprocess.JointResultInfo;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public class CustomizedBusinessModeTest  implements IWorkflowPlugin {

    /**
     * Logger named after the runtime class, so a subclass logs under its own name.
     */
    protected  Log log = LogFactory.getLog(getClass());


    /**
     * 会签扩展点
     * @param execution        当前执行实例
     * @param customizedAuditResultInfo   会签的投票情况与各审批人的审批信息
     * @return customizedAuditResult   用户自定义会签结果：是否审批完成、是否整体审批通过、自定义审批结果编号
     */
    @Override
    public CustomizedAuditResult getJointAuditResult(AgentExecution execution, JointResultInfo customizedAuditResultInfo) {
        List<JointAuditInfo> auditInfos = customizedAuditResultInfo.getAduitInfo();
        int allVoteNumbers = customizedAuditResultInfo.getAllVoteNumbers();
        int completedVoteNumbers =customizedAuditResultInfo.getCompletedVoteNumbers();
        int uncompletedVoteNumbers = customizedAuditResultInfo.getUncompletedVoteNumbers();
        log.debug(String.format("CustomizedBusinessModeTest:allVoteNumbers为：%s; completedVoteNumbers为：%s; uncompletedVoteNumbers为：%s", allVoteNumbers, completedVoteNumbers, uncompletedVoteNumbers));

        // A null or empty approver list skips the per-approver lines, leaving just the counts.
        if(auditInfos != null && !auditInfos.isEmpty()){
            for (JointAuditInfo jointAuditInfo : auditInfos) {
                log.debug(String.format("CustomizedBusinessModeTest:userId为：%s; resultNumber为：%s; desicisionType为：%s; message为：%s",
                                                                    jointAuditInfo.getUserId(), jointAuditInfo.getResultNumber(), jointAuditInfo.getDesicisionType(), jointAuditInfo.getMessage()));
            }
        }


        // The votes logged above do not affect the result. Both flag variables must be stored as
        // Strings for the casts. A missing flag, or any text but "true" in any case, parses as
        // false: "TRUE" ends the audit, while "yes" leaves it open.
        CustomizedAuditResult customizedAuditResult =new CustomizedAuditResult();
        //执行实例变量中customizedAuditResultOver的值
        customizedAuditResult.setOver(Boolean.valueOf((String) execution.getVariable("customizedAuditResultOver")));
        //false 不通过;true 通过
        //执行实例变量中customizedAuditResultPass的值
        customizedAuditResult.setPass(Boolean.valueOf((String) execution.getVariable("customizedAuditResultPass")));
        //执行实例变量中resultNumber的值
        String resultNumber = execution.getVariable("resultNumber") !=null ?(String)execution.getVariable("resultNumber") : "";
        // A missing resultNumber is passed as an empty string rather than null.
        customizedAuditResult.setResultNumber(resultNumber);

        return customizedAuditResult;
    }
}
