// Stand-in for the host platform's JointAuditInfo: one approver's decision.
package kd.bos.workflow.engine.dynprocess;

public class JointAuditInfo {
    private final Long userId;
    private final String resultNumber;
    private final String desicisionType;
    private final String message;

    public JointAuditInfo(Long userId, String resultNumber, String desicisionType, String message) {
        this.userId = userId;
        this.resultNumber = resultNumber;
        this.desicisionType = desicisionType;
        this.message = message;
    }

    public Long getUserId() {
        return userId;
    }

    public String getResultNumber() {
        return resultNumber;
    }

    public String getDesicisionType() {
        return desicisionType;
    }

    public String getMessage() {
        return message;
    }
}
