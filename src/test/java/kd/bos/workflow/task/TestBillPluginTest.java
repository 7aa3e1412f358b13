/*
 * Drives the wf_hrtask bill's toolbar items and checks the wf_task rows they create and change. A
 * bill must be saved before create, and create replies with the new task id. Later items find that
 * task by the bill number, and each answers with JSON lists of failed and succeeded ids.
 */
package kd.bos.workflow.task;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TestBillPluginTest {
    private static final long U1 = 6_000_401L, U2 = 6_000_402L, U3 = 6_000_403L;

    @BeforeClass
    public static void users() {
        // MERGE keeps the setup repeatable for the same three user ids.
        for (long id : new long[] {U1, U2, U3}) {
            DB.execute("MERGE INTO T_SEC_USER (FID, FNAME) KEY (FID) VALUES (?, ?)", id, "user" + id);
        }
    }

    private static FormView bill(String billno, Object... users) {
        FormView view = FormView.open("wf_hrtask", null, null);
        view.getModel().setValue("billno", billno);
        view.getModel().setValue("participant", users);
        return view;
    }

    /**
     * Every toolbar reply is read as the last message the view showed.
     */
    private static String item(FormView view, String item) {
        view.itemClick("tbmain", item);
        return view.shown.get(view.shown.size() - 1);
    }

    private static DynamicObject task(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "wf_task");
    }

    private static List<Long> users(long taskId, String field) {
        // Multi-user fields are lists of rows whose fbasedataid holds the user id.
        return task(taskId).getDynamicObjectCollection(field).stream().map(row -> row.getLong("fbasedataid")).collect(Collectors.toList());
    }

    @Test
    public void createsATaskAndActsOnIt() {
        FormView view = bill("I6-life", U1, U2);
        view.invokeOperation("save");
        // Create replies with "message: " followed by the id, so the prefix is cut off before
        // parsing.
        long id = Long.parseLong(item(view, "create").substring("message: ".length()));
        assertEquals("HRCS_我的任务-主题[I6-life]", task(id).getString("subject"));
        assertEquals(asList(U1, U2), users(id, "participant"));

        String done = "message: {\"failedIds\":[],\"successIds\":[" + id + "]}";
        // Transfer replaces all participants with transferid, while admintransfer takes the bill's
        // participant field instead.
        view.getModel().setValue("transferid", U3);
        assertEquals(done, item(view, "transfer"));
        assertEquals(singletonList(U3), users(id, "participant"));
        view.getModel().setValue("participant", new Object[] {U2});
        assertEquals(done, item(view, "admintransfer"));
        assertEquals(singletonList(U2), users(id, "participant"));
        assertEquals(done, item(view, "circulate"));
        assertEquals(singletonList(U2), users(id, "circulateuser"));
        view.getModel().setValue("opinion", "同意");
        view.getModel().setValue("auditnumber", "Consent");
        assertEquals(done, item(view, "complete"));
        DynamicObject task = task(id);
        assertEquals(asList("completed", "同意", "Consent"),
                asList(task.getString("state"), task.getString("opinion"), task.getString("decision")));
        assertEquals(done, item(view, "delete"));
        assertNull(task(id));

        // Opened with a taskId parameter after the task is gone, delete reports that id as failed.
        FormView byId = FormView.open("wf_hrtask", singletonMap("taskId", id), view.getModel().getDataEntity().getPkValue());
        assertEquals("message: {\"failedIds\":[" + id + "],\"successIds\":[]}", item(byId, "delete"));
    }

    @Test
    public void reportsAMissingBillParticipantOrTask() {
        // The bill was never saved, so create finds no entity for its number.
        assertEquals("error: not find entity[I6-nobill]", item(bill("I6-nobill", U1), "create"));
        FormView view = bill("I6-empty");
        view.invokeOperation("save");
        assertEquals("tip: participant is null", item(view, "create"));
        assertEquals("error: not find task[I6-empty]", item(view, "complete"));

        FormView other = bill("I6-B10", U1);
        other.invokeOperation("save");
        long id = Long.parseLong(item(other, "create").substring("message: ".length()));
        // I6-B1 is a prefix of I6-B10, yet delete on B1 finds no task and leaves B10's task alone,
        // so the lookup needs the exact bill number.
        FormView b1 = bill("I6-B1", U1);
        b1.invokeOperation("save");
        assertEquals("error: not find task[I6-B1]", item(b1, "delete"));
        assertEquals("HRCS_我的任务-主题[I6-B10]", task(id).getString("subject"));
    }
}
