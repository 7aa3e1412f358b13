// Stand-in for the host platform's CirculateOperationParam.
package kd.bos.workflow.engine.task.operation;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;

public class CirculateOperationParam {
    private List<Long> taskIds;
    private long operaterId;
    private ILocaleString circulateMsg;
    private List<Long> circulateUserIds;

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<Long> taskIds) {
        this.taskIds = taskIds;
    }

    public void setOperaterId(long operaterId) {
        this.operaterId = operaterId;
    }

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
