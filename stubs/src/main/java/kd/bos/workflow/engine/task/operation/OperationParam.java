// Stand-in for the host platform's task operation parameters: the tasks and the operator.
package kd.bos.workflow.engine.task.operation;

import java.util.List;

public class OperationParam {
    private List<Long> taskIds;
    private long operaterId;

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<Long> taskIds) {
        this.taskIds = taskIds;
    }

    public void setOperaterId(long operaterId) {
        this.operaterId = operaterId;
    }
}
