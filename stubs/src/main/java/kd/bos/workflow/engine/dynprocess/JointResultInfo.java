// Stand-in for the host platform's JointResultInfo: the votes of a joint audit, one info per approver who has decided.
package kd.bos.workflow.engine.dynprocess;

import java.util.List;

public class JointResultInfo {
    private final int allVoteNumbers;
    private final List<JointAuditInfo> aduitInfo;

    public JointResultInfo(int allVoteNumbers, List<JointAuditInfo> aduitInfo) {
        this.allVoteNumbers = allVoteNumbers;
        this.aduitInfo = aduitInfo;
    }

    public List<JointAuditInfo> getAduitInfo() {
        return aduitInfo;
    }

    public int getAllVoteNumbers() {
        return allVoteNumbers;
    }

    public int getCompletedVoteNumbers() {
        return aduitInfo.size();
    }

    public int getUncompletedVoteNumbers() {
        return allVoteNumbers - aduitInfo.size();
    }
}
