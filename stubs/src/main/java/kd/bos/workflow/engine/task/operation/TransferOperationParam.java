// Stand-in for the host platform's TransferOperationParam.
package kd.bos.workflow.engine.task.operation;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;

public class TransferOperationParam {
    private List<Long> taskIds;
    private long operaterId;
    private long transfererId;
    private ILocaleString transferOpinion;
    private boolean transferSubscribe;

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<Long> taskIds) {
        this.taskIds = taskIds;
    }

    public void setOperaterId(long operaterId) {
        this.operaterId = operaterId;
    }

    public long getTransfererId() {
        return transfererId;
    }

    public void setTransfererId(long transfererId) {
        this.transfererId = transfererId;
    }

    public void setTransferOpinion(ILocaleString transferOpinion) {
        this.transferOpinion = transferOpinion;
    }

    public void setTransferSubscribe(boolean transferSubscribe) {
        this.transferSubscribe = transferSubscribe;
    }
}
