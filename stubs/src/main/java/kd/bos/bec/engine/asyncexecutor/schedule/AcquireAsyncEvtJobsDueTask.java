// Stand-in for the host platform's event-job acquisition task: queues the created event jobs.
package kd.bos.bec.engine.asyncexecutor.schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bec.engine.impl.jobexecutor.EvtJobUtil;
import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;

public class AcquireAsyncEvtJobsDueTask {
    public void execute(RequestContext context, Map<String, Object> param) {
        List<EvtJobEntity> jobs = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("evt_job", null,
                new QFilter[] {new QFilter("state", "=", JobStateEnum.CREATED.getNumber())})) {
            jobs.add(new EvtJobEntity(row));
        }
        EvtJobUtil.sendMqDirect(jobs);
    }
}
