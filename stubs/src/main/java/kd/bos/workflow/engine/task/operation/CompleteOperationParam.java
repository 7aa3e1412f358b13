// Stand-in for the host platform's CompleteOperationParam.
package kd.bos.workflow.engine.task.operation;

import java.util.List;
import java.util.Map;

public class CompleteOperationParam extends OperationParam {
    private String auditMessage;
    private String decOptionNumber;
    private Map<String, Object> variables;

    public String getAuditMessage() {
        return auditMessage;
    }

    public void setAuditMessage(String auditMessage) {
        this.auditMessage = auditMessage;
    }

    public String getDecOptionNumber() {
        return decOptionNumber;
    }

    public void setDecOptionNumber(String decOptionNumber) {
        this.decOptionNumber = decOptionNumber;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }
}
