// Stand-in for the host platform's job DAO: one database serves every data source.
package kd.bos.workflow.engine.impl.jobexecutor;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityManager;

public class JobDAO {
    private static final Log LOG = LogFactory.getLog(JobDAO.class);

    public JobEntity findById(long id, String datasource) {
        LOG.debug("find job " + id + " in " + datasource);
        return new JobEntityManager("wf_job").findById(id);
    }

    public void update(String datasource, JobEntity job) {
        LOG.debug("update job " + job.getId() + " in " + datasource);
        new JobEntityManager("wf_job").update(job);
    }
}
