// Stand-in for the host platform's CirculateOperationParam.
package kd.bos.workflow.engine.task.operation;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;

public class CirculateOperationParam extends OperationParam {
    private ILocaleString circulateMsg;
    private List<Long> circulateUserIds;

    public void setCirculateMsg(ILocaleString circulateMsg) {
        this.circulateMsg = circulateMsg;
    }

    public List<Long> getCirculateUserIds() {
        return circulateUserIds;
    }

    public void setCirculateUserIds(List<Long> circulateUserIds) {
        this.circulateUserIds = circulateUserIds;
    }
}
