/*
 * Runs the job-cleanup task against seeded job and history rows, then checks which ids survive and
 * which cursor values it leaves in the configuration center. The timing pass deletes ended jobs of
 * the listed handler types older than the day limit, resuming after the stored job id and time.
 * The deep-clean pass removes data of ended processes after the stored process-instance cursor.
 */
package kd.bos.workflow.support;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.util.*;

import org.junit.*;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.support.task.DeleteTimerJobTask;

public class DeleteTimerJobTaskTest {
    static final long DAY = 86_400_000L;
    static final long NOW = System.currentTimeMillis();

    /**
     * Wipes the cursor and switch keys before each test so that no run resumes from another test's
     * position.
     */
    @Before
    public void resetCursors() {
        DB.execute("DELETE FROM T_WF_CONFCENTER WHERE FKEY IN (?,?,?,?,?)", "delJobtaskStartJobId",
                "delJobtaskStartTimeValue", "delJobtaskStartProcinstId", "delJobtaskRetention", "directlyClearJob");
    }

    static void job(long id, String type, String state, int daysAgo, String bk) {
        // The lock-expiration time is set daysAgo days before NOW and is the age checked against
        // timingJobsDelDays; MERGE lets reruns reuse the same ids.
        DB.execute("MERGE INTO T_WF_JOBRECORD (FID, FJOBHANDLERTYPE, FSTATE, FLOCKEXPIRATIONTIME, FBUSINESSKEY) KEY(FID) "
                + "VALUES (?,?,?,?,?)", id, type, state, new Timestamp(NOW - daysAgo * DAY), bk);
    }

    /**
     * Takes alternating keys and values, so an odd count fails on the missing value.
     */
    static void run(Object... kv) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put((String) kv[i], kv[i + 1]);
        }
        new DeleteTimerJobTask().execute(RequestContext.get(), params);
    }

    static Set<Long> left(String entity, Long... ids) {
        Set<Long> left = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, "id", new QFilter[] {new QFilter("id", "in", ids)})) {
            left.add(row.getLong("id"));
        }
        return left;
    }

    static Object conf(String key) {
        return WfConfigurationUtil.getConfigCenterVal(key);
    }

    static Set<Long> set(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void deletesOldEndedTimingJobsAndContinuesAfterCursor() {
        job(3000101L, "I3-a", "completed", 400, null);
        job(3000102L, "I3-b", "errored", 400, null);
        job(3000103L, "I3-a", "created", 400, null);
        job(3000104L, "I3-c", "completed", 400, null);
        job(3000105L, "I3-a", "completed", 10, null);
        Object[] params = {"timingJobsLimit", "10", "jobHandlerTypes", "I3-a,I3-b", "timingJobsDelDays", "15"};
        run(params);
        // Jobs 101 and 102 go; 103 is still created, 104's type is not listed, and 105 is only 10
        // days old.
        assertEquals(set(3000103L, 3000104L, 3000105L), left("wf_job", 3000101L, 3000102L, 3000103L, 3000104L, 3000105L));
        assertEquals("3000102", conf("delJobtaskStartJobId"));
        assertEquals(String.valueOf(NOW - 400 * DAY), conf("delJobtaskStartTimeValue"));

        // Job 100 has the cursor's time but a smaller id, so it lies behind the cursor and is
        // kept; of the newer jobs only 106 is removed in this run.
        job(3000100L, "I3-a", "completed", 400, null);
        job(3000106L, "I3-a", "completed", 390, null);
        job(3000107L, "I3-a", "completed", 380, null);
        run(params);
        assertEquals(set(3000100L, 3000107L), left("wf_job", 3000100L, 3000106L, 3000107L));
        assertEquals("3000106", conf("delJobtaskStartJobId"));

        // After a retention value of 1 is stored, seven further runs are enough to delete job 108.
        DB.execute("INSERT INTO T_WF_CONFCENTER (FID, FKEY, FVALUE) VALUES (?,?,?)", DB.nextId(), "delJobtaskRetention", "1");
        job(3000108L, "I3-a", "completed", 300, null);
        for (int i = 0; i < 7; i++) {
            run(params);
        }
        assertEquals(set(), left("wf_job", 3000108L));
    }

    @Test
    public void deepCleanRemovesDataOfEndedProcessesOnly() {
        DB.execute("INSERT INTO T_WF_CONFCENTER (FID, FKEY, FVALUE) VALUES (?,?,?), (?,?,?)", DB.nextId(),
                "directlyClearJob", "true", DB.nextId(), "delJobtaskStartProcinstId", "3000200");
        String proc = "MERGE INTO T_WF_HIPROCINST (FID, FBUSINESSKEY, FENDTIME) KEY(FID) VALUES (?,?,?)";
        Timestamp ended = new Timestamp(NOW);
        DB.execute(proc, 3000201L, "I3-D1", ended);
        DB.execute(proc, 3000202L, "I3-D2", ended);
        // Process 203 is still open and shares key I3-D2 with the ended 202, so data of that key
        // is kept.
        DB.execute(proc, 3000203L, "I3-D2", null);
        DB.execute("MERGE INTO T_WF_EVTLOG (FID, FBUSINESSKEY) KEY(FID) VALUES (?,?), (?,?)",
                3000211L, "I3-D1", 3000212L, "I3-D2");
        job(3000221L, "I3-x", "completed", 0, "I3-D1");
        job(3000222L, "I3-x", "created", 0, "I3-D1");
        job(3000223L, "I3-x", "errored", 0, "I3-D2");
        // No job has handler type I3-none, so deletions here come only from the deep clean, which
        // handles the two ended processes after cursor 3000200 within the limit of 2.
        run("finishProJobsLimit", "2", "jobHandlerTypes", "I3-none");
        assertEquals(set(3000212L), left("wf_evtlog", 3000211L, 3000212L));
        // Only the completed job of D1 goes; the created job of D1 and the errored job of D2 stay.
        assertEquals(set(3000222L, 3000223L), left("wf_job", 3000221L, 3000222L, 3000223L));
        assertEquals("3000202", conf("delJobtaskStartProcinstId"));
    }

    @Test
    public void badSinceDateDeletesNothing() {
        job(3000301L, "I3-bad", "completed", 400, null);
        // A since date the task does not accept makes the run delete nothing and store no cursor.
        run("jobHandlerTypes", "I3-bad", "delJobSinceDate", "2024/01/01");
        assertEquals(set(3000301L), left("wf_job", 3000301L));
        assertNull(conf("delJobtaskStartJobId"));
    }
}
