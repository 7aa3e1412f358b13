// Stand-in for the host platform's job entity managers: finds and updates the rows of a job entity.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class JobEntityManager {
    private final String entity;

    public JobEntityManager(String entity) {
        this.entity = entity;
    }

    public JobEntity findById(Long id) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(id, entity);
        return row == null ? null : "evt_job".equals(entity) ? new EvtJobEntity(row) : new JobEntity(row);
    }

    public JobEntity update(JobEntity job) {
        SaveServiceHelper.save(new DynamicObject[] {job.getRow()});
        return job;
    }
}
