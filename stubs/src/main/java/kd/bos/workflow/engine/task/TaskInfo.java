// Stand-in for the host platform's TaskInfo.
package kd.bos.workflow.engine.task;

public class TaskInfo {
    private final Long id;

    public TaskInfo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
