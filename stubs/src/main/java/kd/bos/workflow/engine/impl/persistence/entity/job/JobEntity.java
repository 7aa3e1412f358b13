// Stand-in for the host platform's job: a row of wf_job.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.dataentity.entity.DynamicObject;

public class JobEntity {
    private final DynamicObject row;

    public JobEntity(DynamicObject row) {
        this.row = row;
    }

    public DynamicObject getRow() {
        return row;
    }

    public Long getId() {
        return (Long) row.getPkValue();
    }

    public String getState() {
        return row.getString("state");
    }

    public void setState(String state) {
        row.set("state", state);
    }
}
