// Stand-in for the host platform's event job: a row of evt_job.
package kd.bos.bec.engine.persistence.job;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;

public class EvtJobEntity extends JobEntity {
    public EvtJobEntity(DynamicObject row) {
        super(row);
    }
}
