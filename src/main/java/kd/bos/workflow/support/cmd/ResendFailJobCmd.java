/*
 * Puts a failed workflow job or event job back into the created state and sends it to the message
 * queue again. The params map supplies jobId, dataSource and type, where type "0" means a job and
 * "1" an event job. For the default workflow route or an empty data source, the command context's
 * entity managers do the lookup and update. Any other data source goes through the JobDAO or
 * EvtJobDAO singleton, passing that data source name. It returns true once a job is resent, and
 * false when the job is not found or the type is neither value.
 */
package kd.bos.workflow.support.cmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bec.engine.EvtJobDAO;
import kd.bos.bec.engine.impl.jobexecutor.EvtJobUtil;
import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.dataentity.TypesContainer;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.jobexecutor.JobDAO;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.impl.jobexecutor.ScheduleJobAddedNotification;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;

public class ResendFailJobCmd implements Command<Boolean>, Serializable {

    private static final long serialVersionUID = 1L;

    protected Log logger = LogFactory.getLog(ResendFailJobCmd.class);

    protected Map<String, Object> params;

    public ResendFailJobCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Boolean execute(CommandContext commandContext) {
        // String.valueOf turns a missing entry into the text "null", so an absent jobId fails
        // later in Long.valueOf or Long.parseLong with a NumberFormatException rather than
        // returning false.
        String jobId = String.valueOf(params.get("jobId"));
        String datasource = String.valueOf(params.get("dataSource"));
        String type = String.valueOf(params.get("type"));

        // The workflow route, matched without regard to case, or a blank data source uses the
        // managers from the command context instead of a DAO keyed by data source.
        if ("dbRoute_wf".equalsIgnoreCase(datasource) || WfUtils.isEmpty(datasource)) {
            if ("0".equals(type)) {
                // Job
                JobEntity jobEntity = (JobEntity)commandContext.getJobEntityManager().findById(Long.valueOf(jobId));
                if (jobEntity == null) {
                    logger.debug(String.format(" job[%s] is not exist", jobId));
                    return Boolean.FALSE;
                }
                logger.info(String.format("job state update before-【%s】", jobEntity.getState()));
                // The old state is logged before CREATED overwrites it, so the log keeps both
                // sides of the change.
                jobEntity.setState(JobStateEnum.CREATED.getNumber());
                JobEntity updatedJobEntity = (JobEntity)commandContext.getJobEntityManager().update(jobEntity);
                logger.info(String.format("job state-【%s】", updatedJobEntity.getState()));

                logger.debug(String.format("resend job[%s] to mq", jobId));
                ScheduleJobAddedNotification jobAddedNotification = new ScheduleJobAddedNotification(jobEntity);
                // The notification is registered to run when the command context closes, so the
                // job reaches the queue only after this command finishes, not at this point.
                commandContext.addCloseListener(jobAddedNotification);
                return Boolean.TRUE;
            } else if ("1".equals(type)) {
                // Event Job
                EvtJobEntity evtJobEntity = (EvtJobEntity)commandContext.getEvtJobEntityManager().findById(Long.valueOf(jobId));
                if (evtJobEntity == null) {
                    logger.debug(String.format(" job[%s] is not exist", jobId));
                    return Boolean.FALSE;
                }
                logger.info(String.format("job state update before-【%s】", evtJobEntity.getState()));
                evtJobEntity.setState(JobStateEnum.CREATED.getNumber());
                EvtJobEntity updatedEvtJobEntity = (EvtJobEntity)commandContext.getEvtJobEntityManager().update(evtJobEntity);
                logger.info(String.format("job state-【%s】", updatedEvtJobEntity.getState()));

                List<EvtJobEntity> evtJobs = new ArrayList<>();
                evtJobs.add(evtJobEntity);
                logger.debug(String.format("resend eventjob [%s]", jobId));
                // Unlike the job branch, the event job goes to the queue right away, through a
                // one-item list, without waiting for the context to close.
                EvtJobUtil.sendMqDirect(evtJobs);
                return Boolean.TRUE;

            } else {
                logger.debug(String.format(" type[%s] is invalid", type));
                return Boolean.FALSE;
            }
        }

        // For any other data source, the DAO singleton is fetched from TypesContainer, or
        // registered there on first use, and every read and write names the data source.
        if ("0".equals(type)) {
            //Job;
            JobDAO jobDao = TypesContainer.getOrRegisterSingletonInstance(JobDAO.class.getName());
            JobEntity jobEntity = jobDao.findById(Long.parseLong(jobId), datasource);
            if (jobEntity == null) {
                logger.debug(String.format(" job[%s] is not exist", jobId));
                return Boolean.FALSE;
            }
            logger.info(String.format("job state update before-【%s】", jobEntity.getState()));
            jobEntity.setState(JobStateEnum.CREATED.getNumber());
            jobDao.update(datasource, jobEntity);
            // This logs the state held on the local entity, since the result of the DAO update is
            // not used.
            logger.info(String.format("job state-【%s】", jobEntity.getState()));
            logger.debug(String.format("resend job[%s] to mq", jobId));
            // The job is sent straight away, because this branch registers no close listener.
            JobUtil.sendJobToMQ(jobEntity);
            return Boolean.TRUE;
        } else if ("1".equals(type)) {
            // Event Job
            EvtJobDAO jobDao = TypesContainer.getOrRegisterSingletonInstance(EvtJobDAO.class.getName());
            EvtJobEntity evtJobEntity = jobDao.findById(Long.parseLong(jobId), datasource);
            if (evtJobEntity == null) {
                logger.debug(String.format(" job[%s] is not exist", jobId));
                return Boolean.FALSE;
            }
            logger.info(String.format("job state update before-【%s】", evtJobEntity.getState()));
            evtJobEntity.setState(JobStateEnum.CREATED.getNumber());
            jobDao.update(datasource, evtJobEntity);
            logger.info(String.format("job state-【%s】", evtJobEntity.getState()));

            List<EvtJobEntity> evtJobs = new ArrayList<>();
            evtJobs.add(evtJobEntity);
            logger.debug(String.format("resend eventjob [%s]", jobId));
            EvtJobUtil.sendMqDirect(evtJobs);
            return Boolean.TRUE;

        } else {
            logger.debug(String.format(" type[%s] is invalid", type));
            return Boolean.FALSE;
        }

    }
}
