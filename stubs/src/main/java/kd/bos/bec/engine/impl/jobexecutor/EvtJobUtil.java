// Stand-in for the host platform's event job queue: hands on to the in-memory queue.
package kd.bos.bec.engine.impl.jobexecutor;

import java.util.List;

import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;

public class EvtJobUtil {
    public static void sendMqDirect(List<EvtJobEntity> jobs) {
        for (EvtJobEntity job : jobs) {
            JobUtil.send("evtjob " + job.getId());
        }
    }
}
