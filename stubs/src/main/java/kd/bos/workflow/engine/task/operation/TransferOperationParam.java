// Stand-in for the host platform's TransferOperationParam.
package kd.bos.workflow.engine.task.operation;

import kd.bos.dataentity.entity.ILocaleString;

public class TransferOperationParam extends OperationParam {
    private long transfererId;
    private ILocaleString transferOpinion;
    private boolean transferSubscribe;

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
