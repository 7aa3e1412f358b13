// Stand-in for the host platform's job queue: an in-memory list, logged.
package kd.bos.workflow.engine.impl.jobexecutor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;

public class JobUtil {
    private static final Log LOG = LogFactory.getLog(JobUtil.class);

    /** What was sent to the queue, as "job id" or "evtjob id". */
    public static final List<String> QUEUE = new ArrayList<>();

    public static void sendJobToMQ(JobEntity job) {
        send("job " + job.getId());
    }

    public static void send(String message) {
        QUEUE.add(message);
        LOG.info("queued " + message);
    }
}
