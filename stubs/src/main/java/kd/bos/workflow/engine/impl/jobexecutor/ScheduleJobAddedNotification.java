// Stand-in for the host platform's notification that queues a job once the command context closes.
package kd.bos.workflow.engine.impl.jobexecutor;

import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.interceptor.CommandContextCloseListener;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;

public class ScheduleJobAddedNotification implements CommandContextCloseListener {
    private final JobEntity job;

    public ScheduleJobAddedNotification(JobEntity job) {
        this.job = job;
    }

    public void closed(CommandContext commandContext) {
        JobUtil.sendJobToMQ(job);
    }
}
