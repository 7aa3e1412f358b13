/*
 * Purges finished workflow job records and event logs in two phases, resuming each run from
 * cursors kept in the wf_confcenter entity. execute parses the schedule parameters over defaults,
 * always runs the repeat-timing job cleanup, and runs the finished-process cleanup only when
 * WfConfigurationUtil.isDirectlyClearJob() is true. Each phase reads its cursor at the start,
 * deletes in ascending id order and writes the new cursor through updateConfCenterValue. The field
 * nextStartDeleteIndex carries the last process instance id from getFinishedProcBusinessKeys to
 * deleteFinishProJobs, which must run in that order. Delete and cursor writes each open a
 * TX.requiresNew transaction, and failures are rolled back and logged rather than thrown.
 */
package kd.bos.workflow.support.task;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfDBUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;

public class DeleteTimerJobTask extends AbstractTask{

	private Log log = LogFactory.getLog(this.getClass());
	private static final String KEY_DELETECLOSEDJOB = "workflow.schedule.DeleteJobDatasTask";// 调度key
	private static final String FINISHPRO_JOBS_LIMIT = "finishProJobsLimit";// 定时任务中一次删除的已结束流程Job数量
	private static final String TIMINGJOBS_LIMIT = "timingJobsLimit";// 定时任务中一次删除的重复定时Job数量
	private static final String JOB_HANDLER_TYPES = "jobHandlerTypes";// 删除哪些处理类型的job数据
	private static final String DELJOB_SINCEDATE = "delJobSinceDate";// 从哪天以后结束的流程开始清理Job数据
	private static final String TIMINGJOBS_DELDAYS = "timingJobsDelDays";// 重复定时Job，删除多少天以前的Job数据。默认15天.

	private static final String WFCONFCENTER = "wf_confcenter";// 流程引擎配置中心数据库实体
	private static final String DELJOBTASK_START_PROCINSTID = "delJobtaskStartProcinstId";// 清理历史已结束流程实例对应的Job和EVT数据，收集流程定时器删除的最大流程实例id，作为下一次删除的起点
	private static final String DELJOBTASK_START_JOBID = "delJobtaskStartJobId";// 清理定时重复Job，收集定时器执行的最大执行job的id，作为下一次删除的起点
	private static final String DELJOBTASK_START_TIMEVALUE = "delJobtaskStartTimeValue";// 清理定时重复Job，收集定时器执行的最大执行job的
																						// 执行时间下一次删除的起点
	private static final String DELJOBTASK_RETENTION = "delJobtaskRetention";// 不执行的定时类型的job，多久以前，默认1年
	private static final String ENDTIME = "endtime";
	private static final String VALUE = "value";

	/**
	 * 下一次清理已结束流程的job和event Log的起始流程实例id
	 */
	private Long nextStartDeleteIndex = null;

	/**
	 * Each parameter overrides its default only when present and is read through toString, so a
	 * non-numeric limit or day count makes Integer.valueOf throw out of the task. For example, a
	 * param map holding only timingJobsLimit "5000" runs with 5000, finishProJobsLimit 1000,
	 * handler type async-timing, no since-date and 15 days.
	 */
	@Override
	public void execute(RequestContext ctx, Map<String, Object> param) throws KDException {
		log.debug(String.format("key:[%s]，清理Job调度开始！表名：T_WF_JOBRECORD", KEY_DELETECLOSEDJOB));
		int finishProJobsLimit = 1000;
		int timingJobsLimit = 10000;
		String jobHandlerTypes = "async-timing";
		Date delJobSinceDate = null;
		int timingJobsDelDays = 15;
		// 解析调度参数
		if (param != null && !param.isEmpty()) {
			if (param.get(FINISHPRO_JOBS_LIMIT) != null) {
				finishProJobsLimit = Integer.valueOf(param.get(FINISHPRO_JOBS_LIMIT).toString());
			}
			if (param.get(TIMINGJOBS_LIMIT) != null) {
				timingJobsLimit = Integer.valueOf(param.get(TIMINGJOBS_LIMIT).toString());
			}
			if (param.get(JOB_HANDLER_TYPES) != null) {
				jobHandlerTypes = param.get(JOB_HANDLER_TYPES).toString();
			}
			if (param.get(DELJOB_SINCEDATE) != null) {
				String delJobSinceDateStr = param.get(DELJOB_SINCEDATE).toString();
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {
					delJobSinceDate = dateFormat.parse(delJobSinceDateStr);
				} catch (ParseException e) {
					log.debug(String.format("调度key[%s],delJobSinceDate参数格式输入错误，正确格式为 yyyy-MM-dd！ %s", KEY_DELETECLOSEDJOB,
							WfUtils.getExceptionStacktrace(e)));
					// A badly formatted since-date stops the whole run, so neither cleanup phase
					// executes.
					return;
				}
			}
			if (param.get(TIMINGJOBS_DELDAYS) != null) {
				timingJobsDelDays = Integer.valueOf(param.get(TIMINGJOBS_DELDAYS).toString());
			}
		}
		log.debug(String.format("key:[%s]，调度输入参数：[%s]", KEY_DELETECLOSEDJOB, param));
		deleteTimingJobs(timingJobsLimit, jobHandlerTypes, timingJobsDelDays);
		log.debug(String.format("key:[%s]，清理[%s]处理类型的jobrecord数据成功！表名：T_WF_JOBRECORD", KEY_DELETECLOSEDJOB, jobHandlerTypes));

		if (WfConfigurationUtil.isDirectlyClearJob()) {
			deleteFinishProJobs(finishProJobsLimit, delJobSinceDate);
			log.debug(String.format("key:[%s]，深度清理jobrecord和evtjob数据成功！", KEY_DELETECLOSEDJOB));
		}
	}

	/**
	 * Deletes COMPLETED or ERRORED jobs with id above the stored id cursor whose
	 * lockExpirationTime is at or before a bound. The bound starts as now minus the retention
	 * days, 365 when unset. When a time cursor exists, the bound becomes cursor plus
	 * timingJobsDelDays if that is earlier; e.g. cursor at day D with 15 days gives D+15, used
	 * only while D+15 is before now minus 365 days.
	 */
	private void deleteTimingJobs(int timingJobsLimit, String jobHandlerTypes, int timingJobsDelDays) {
		String[] jobHandlerArray = jobHandlerTypes.split(",");
		Object startDeleteIndexObj = WfConfigurationUtil.getConfigCenterVal(DELJOBTASK_START_JOBID);
		// With no stored id the cursor is 0, so the filter starts at id > 0.
		Long startDeleteIndex = startDeleteIndexObj != null ? Long.parseLong(startDeleteIndexObj.toString()) : 0;
		String[] states = new String[] { JobStateEnum.COMPLETED.getNumber(), JobStateEnum.ERRORED.getNumber() };// 已完成或出错的
		Object startDeleteDateObj = WfConfigurationUtil.getConfigCenterVal(DELJOBTASK_START_TIMEVALUE);
		Object retention = WfConfigurationUtil.getConfigCenterVal(DELJOBTASK_RETENTION);
		Date maxLastLockexptime = null;
		if (retention == null) {
			maxLastLockexptime = getTargetTime(WfUtils.now().getTime(), -365);
		} else {
			String retentionStr = String.valueOf(retention);
			maxLastLockexptime = getTargetTime(WfUtils.now().getTime(), -Integer.parseInt(retentionStr));
		}
		List<QFilter> filters = new ArrayList<>(4);
		filters.add(new QFilter("id", ">", startDeleteIndex));
		filters.add(new QFilter("state", "in", states));
		// The value all turns off the handler type filter; any other value is split on commas and
		// matched as is.
		if (!"all".equals(jobHandlerTypes)) {
			filters.add(new QFilter("jobHandlerType", "in", jobHandlerArray));
		}
		Date lastLockexptime;
		if (startDeleteDateObj != null) {
			Long startDeleteTimeValue = Long.parseLong(startDeleteDateObj.toString());
			lastLockexptime = getTargetTime(startDeleteTimeValue, timingJobsDelDays);
			if (lastLockexptime.before(maxLastLockexptime)) {
				maxLastLockexptime = lastLockexptime;
			} else {
				// A window end at or past the retention bound means nothing in the window is old
				// enough yet, so the run deletes nothing and leaves both cursors as they are.
				return;
			}
		}
		filters.add(new QFilter("lockExpirationTime", "<=", maxLastLockexptime));
		String selectFields = "id,lockExpirationTime";
		List<Object> jobIds = new ArrayList<>(10);
		Date lastDeleteDate = null;
		Long limitDeleteIndex = null;
		boolean isEmpty = true;
		// At most timingJobsLimit rows come back in ascending id order, so the last row read holds
		// the highest id of this pass.
		try (DataSet ds = QueryServiceHelper.queryDataSet("wf_jobrecord.deleteTimingJobs", "wf_job", selectFields,
				filters.toArray(new QFilter[0]), "id asc", timingJobsLimit)) {
			Iterator<Row> iterator = ds.iterator();
			while (iterator.hasNext()) {
				isEmpty = false;
				Row row = iterator.next();
				Long id = row.getLong("id");
				jobIds.add(id);
				// Deletes are flushed every 2000 ids so the pending list stays bounded while the
				// result set, capped at timingJobsLimit rows, is read in ascending id order.
				if (jobIds.size() >= 2000) {
					executeTimingJobBatchDelete(jobIds);
					jobIds.clear();
				}
				lastDeleteDate = row.getDate("lockExpirationTime");
				limitDeleteIndex = id;
			}
		}
		// With no matching rows the id cursor is left unchanged; a window taken from the time
		// cursor moves that cursor to the window end, so the next run looks at the following window.
		if (isEmpty) {
			log.debug(String.format("key:[%s]，清理TimingJob，没有查询到[%s]处理类型的数据！表名：T_WF_JOBRECORD", KEY_DELETECLOSEDJOB, jobHandlerTypes));
			if (startDeleteDateObj != null) {
				updateConfCenterValue(DELJOBTASK_START_TIMEVALUE, maxLastLockexptime.getTime());
			}
			return;
		}
		// 最后删除不够批次的
		executeTimingJobBatchDelete(jobIds);
		// Both cursors come from the last row read: its id and its lockExpirationTime, with 0
		// stored when that time is null.
		updateConfCenterValue(DELJOBTASK_START_JOBID, limitDeleteIndex);
		updateConfCenterValue(DELJOBTASK_START_TIMEVALUE, lastDeleteDate != null ? lastDeleteDate.getTime() : 0L);

	}

	/**
	 * Runs in its own new transaction, so each 2000-id batch commits or rolls back alone; an
	 * exception is logged and swallowed, and the caller goes on reading and writing cursors.
	 */
	private void executeTimingJobBatchDelete(List<Object> jobIds) {
		TXHandle handle = TX.requiresNew();
		try {
			String sql = "DELETE FROM T_WF_JOBRECORD WHERE FID IN (?);";
			WfDBUtils.executeBatchDeleteByIn(sql, jobIds, 500, true);
			log.debug(String.format("key:[%s]，清理TimingJob，执行查询后的删除成功！表名：T_WF_JOBRECORD", KEY_DELETECLOSEDJOB));
		} catch (Exception e) {
			handle.markRollback();
			log.debug(
					String.format("调度key[%s],删除Timing-Job失败！ %s", KEY_DELETECLOSEDJOB, WfUtils.getExceptionStacktrace(e)));
			return;
		} finally {
			handle.close();
		}
	}
	/**
	 * Deletes event logs, then COMPLETED or ERRORED job records, for the selected business keys in
	 * one new transaction, and only after both deletes stores nextStartDeleteIndex as the process
	 * cursor. When every key was dropped for having open processes the method returns early and
	 * the cursor stays put, so the same instances are read again next run.
	 */
	private void deleteFinishProJobs(int finishProJobsLimit, Date delJobSinceDate) {
		List<Object> businessKeys = getFinishedProcBusinessKeys(finishProJobsLimit, delJobSinceDate);
		if (WfUtils.isEmptyForCollection(businessKeys)) {
			return;
		}
		TXHandle handle = TX.requiresNew();
		try {
			String sql = "DELETE FROM T_WF_EVTLOG WHERE FBUSINESSKEY in (?);";
			WfDBUtils.executeBatchDeleteByIn(sql, businessKeys, 500, true);
			log.debug(String.format("key:[%s]，清理closedJob，执行查询后的删除成功！表名：t_wf_evtlog", KEY_DELETECLOSEDJOB));
			sql = "DELETE FROM T_WF_JOBRECORD WHERE FBUSINESSKEY in (?) AND FSTATE IN ('"
					+ JobStateEnum.COMPLETED.getNumber() + "','" + JobStateEnum.ERRORED.getNumber() + "');";
			WfDBUtils.executeBatchDeleteByIn(sql, businessKeys, 500, true);
			log.debug(String.format("key:[%s]，清理closedJob，执行查询后的删除成功！表名：t_wf_jobrecord", KEY_DELETECLOSEDJOB));
			// updateConfCenterValue opens its own requiresNew transaction, so the cursor save
			// commits separately from the deletes around it.
			updateConfCenterValue(DELJOBTASK_START_PROCINSTID, nextStartDeleteIndex);
		} catch (Exception e) {
			handle.markRollback();
			log.debug(String.format("调度key[%s],删除已结束流程Job和EventLog出错！ %s", KEY_DELETECLOSEDJOB,
					WfUtils.getExceptionStacktrace(e)));
			return;
		} finally {
			handle.close();
		}
	}

	/**
	 * Reads up to finishProJobsLimit ended process instances in ascending id order and returns
	 * their distinct business keys, minus any key that still has a process without an end time. It
	 * also sets nextStartDeleteIndex to the id of the last row read.
	 */
	private List<Object> getFinishedProcBusinessKeys(int finishProJobsLimit, Date delJobSinceDate) {
		String selectFields = "businessKey,id";
		Object startDeleteIndexObj = WfConfigurationUtil.getConfigCenterVal(DELJOBTASK_START_PROCINSTID);
		Long startDeleteIndex = startDeleteIndexObj != null ? Long.parseLong(startDeleteIndexObj.toString()) : 0L;
		QFilter[] filters = null;

		// 配置中没有起始流程实例id时，使用delJobSinceDate作为清理起始日期
		if (WfUtils.isEmpty(startDeleteIndex) && delJobSinceDate != null) {
			filters = new QFilter[] { new QFilter(ENDTIME, "is not null", null),
					new QFilter(ENDTIME, ">", delJobSinceDate) };
		} else {
			filters = new QFilter[] { new QFilter(ENDTIME, "is not null", null), new QFilter("id", ">", startDeleteIndex) };
		}

		DynamicObjectCollection queryResults = QueryServiceHelper.query("wf_historicalprocesses", selectFields, filters,
				"id asc", finishProJobsLimit);
		if (null != queryResults && !queryResults.isEmpty()) {
			// A set keeps one entry per business key even when several ended processes share it.
			Set<String> businessKeySet = new HashSet<>(queryResults.size());
			for (DynamicObject ret : queryResults) {
				businessKeySet.add(ret.getString("businessKey"));
			}
			DynamicObject lastDyn = queryResults.get(queryResults.size() - 1);
			nextStartDeleteIndex = lastDyn.getLong("id");

			// 排除同一业务单据下仍有未结束流程的businessKey
			QFilter businessKeyFilter = new QFilter("businessKey", "in", businessKeySet);
			QFilter unfinishedFilter = new QFilter(ENDTIME, "is null", null);
			QFilter[] unfinishedFilters = { businessKeyFilter, unfinishedFilter };
			// This check has no row limit, so it sees every open process for the collected keys,
			// not only those in the current page.
			DynamicObjectCollection unfinishedProcesses = QueryServiceHelper
					.query("wf_historicalprocesses", "businessKey", unfinishedFilters);
			Set<String> unfinishedBusinessKeys = new HashSet<>(unfinishedProcesses.size());
			for (DynamicObject dynamicObject : unfinishedProcesses) {
				String businessKey = dynamicObject.getString("businessKey");
				unfinishedBusinessKeys.add(businessKey);
			}
			Iterator<String> businessKeyIterator = businessKeySet.iterator();
			// For example, keys {A, B} with an open process under A leave only B to be returned.
			if (!unfinishedBusinessKeys.isEmpty()) {
				while (businessKeyIterator.hasNext()) {
					String businessKey = businessKeyIterator.next();
					if (unfinishedBusinessKeys.contains(businessKey)) {
						businessKeyIterator.remove();
					}
				}
			}
			return new ArrayList<>(businessKeySet);
		} else {
			// On an empty page nextStartDeleteIndex is not touched.
			return new ArrayList<>(0);
		}

	}

	/**
	 * Loads the wf_confcenter row with the given key, creates one with that key when none exists,
	 * sets its value and saves it in a new transaction; a failure is rolled back and only logged,
	 * so the stored cursor keeps its old value.
	 */
	private void updateConfCenterValue(String key, Object value) {
		TXHandle handle = TX.requiresNew();
		try {
			QFilter selectValueFilter = new QFilter("key", "=", key);
			QFilter[] selectValueFilters = { selectValueFilter };
			DynamicObject confObj = BusinessDataServiceHelper.loadSingle(WFCONFCENTER, "id,value",
					selectValueFilters);
			if (confObj == null) {
				confObj = new DynamicObject(EntityMetadataCache.getDataEntityType(WFCONFCENTER));
				confObj.set("key", key);
			}
			confObj.set(VALUE, value);
			DynamicObject[] confObjs = { confObj };
			SaveServiceHelper.save(confObjs);
		} catch (Exception e) {
			handle.markRollback();
			log.debug(String.format("更新wf_confcenter出错，当前事务回滚，key:[%s]，错误信息[%s]", key, WfUtils.getExceptionStacktrace(e)));
			return;
		} finally {
			handle.close();
		}
	}

	/**
	 * Shifts the epoch milliseconds by scope calendar days in the default time zone; a negative
	 * scope moves back, e.g. -365 from now gives the same time one year earlier.
	 */
	private Date getTargetTime(Long time, int scope) {
		// -1 表示向前倒一天
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.DAY_OF_YEAR, scope);
		return c.getTime();
	}
}
