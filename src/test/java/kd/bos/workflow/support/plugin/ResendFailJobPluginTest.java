/*
 * Exercises the resend form end to end. Each test saves an errored job row, fills jobId,
 * datasource and type, and clicks the resend button. It then checks the tip shown, the row's new
 * state and what JobUtil.QUEUE recorded. Type 0 targets wf_job and type 1 targets evt_job, through
 * the default route or through DAOs for another data source.
 */
package kd.bos.workflow.support.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;

public class ResendFailJobPluginTest {

    @Before
    public void clearQueue() {
        // The queue is static and shared, so it is emptied before every test.
        JobUtil.QUEUE.clear();
    }

    private static void failedJob(String entity, long id) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        row.set("id", id);
        row.set("state", "errored");
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    private static FormView resend(String jobId, String datasource, String type) {
        FormView view = FormView.open("wf_resendfailjob", null, null);
        view.getModel().setValue("jobId", jobId);
        view.getModel().setValue("datasource", datasource);
        view.getModel().setValue("type", type);
        view.click("button_resend_job");
        return view;
    }

    private static String state(String entity, long id) {
        return BusinessDataServiceHelper.loadSingle(id, entity).getString("state");
    }

    @Test
    public void resendsAJobWhenTheCommandContextCloses() {
        failedJob("wf_job", 2_000_001L);
        // Surrounding spaces in the id are trimmed, and the job goes back to created and is queued
        // once.
        FormView view = resend(" 2000001 ", null, "0");
        assertEquals(Collections.singletonList("success: job重发成功。"), view.shown);
        assertEquals("created", state("wf_job", 2_000_001L));
        assertEquals(Collections.singletonList("job 2000001"), JobUtil.QUEUE);
    }

    @Test
    public void resendsAnEventJobAtOnce() {
        failedJob("evt_job", 2_000_002L);
        // Through dbRoute_wf the event job is resent and queued under the evtjob prefix.
        assertEquals("success: job重发成功。", resend("2000002", "dbRoute_wf", "1").shown.get(0));
        assertEquals("created", state("evt_job", 2_000_002L));
        assertEquals(Collections.singletonList("evtjob 2000002"), JobUtil.QUEUE);
    }

    @Test
    public void resendsThroughTheDaosForANamedDataSource() {
        failedJob("wf_job", 2_000_003L);
        failedJob("evt_job", 2_000_004L);
        assertEquals("success: job重发成功。", resend("2000003", "dbRoute_other", "0").shown.get(0));
        assertEquals("success: job重发成功。", resend("2000004", "dbRoute_other", "1").shown.get(0));
        assertEquals("created", state("wf_job", 2_000_003L));
        assertEquals("created", state("evt_job", 2_000_004L));
        assertEquals(Arrays.asList("job 2000003", "evtjob 2000004"), JobUtil.QUEUE);
    }

    @Test
    public void reportsFailuresAndBadInput() {
        failedJob("wf_job", 2_000_005L);
        // Failures show the same tip: an unknown id under either route, or type 2 under either
        // route; type 2 leaves the job errored.
        assertEquals("tip: job重发失败。", resend("2999999", null, "0").shown.get(0));
        assertEquals("tip: job重发失败。", resend("2999999", "dbRoute_other", "1").shown.get(0));
        assertEquals("tip: job重发失败。", resend("2000005", null, "2").shown.get(0));
        assertEquals("tip: job重发失败。", resend("2000005", "dbRoute_other", "2").shown.get(0));
        assertEquals("errored", state("wf_job", 2_000_005L));
        assertEquals("tip: 请输入jobId", resend("", null, "0").shown.get(0));
        // A non-numeric id is reported as an error message carrying the NumberFormatException
        // instead of the tip.
        String error = resend("abc", null, "0").shown.get(0);
        assertTrue(error, error.startsWith("errMessage: job重发异常。") && error.contains("NumberFormatException"));
        // No failure path queues anything.
        assertTrue(JobUtil.QUEUE.isEmpty());
    }
}
