// Stand-in for the host platform's event job DAO: one database serves every data source.
package kd.bos.bec.engine;

import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityManager;

public class EvtJobDAO {
    private static final Log LOG = LogFactory.getLog(EvtJobDAO.class);

    public EvtJobEntity findById(long id, String datasource) {
        LOG.debug("find event job " + id + " in " + datasource);
        return (EvtJobEntity) new JobEntityManager("evt_job").findById(id);
    }

    public void update(String datasource, EvtJobEntity job) {
        LOG.debug("update event job " + job.getId() + " in " + datasource);
        new JobEntityManager("evt_job").update(job);
    }
}
