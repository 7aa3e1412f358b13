/*
 * These tests exercise workflow extension plugins, a condition-expression dialog, an approval-page
 * layout plugin and a form that cancels every operation, using the platform's database, form and
 * service helpers. Some tests insert rows with distinct IDs through DB.execute and then read the
 * results back with BusinessDataServiceHelper. Others drive a FormView by setting values and
 * clicking, then check the shown messages, the returned data and whether the view closed. Plugin
 * log output is captured from System.err by the stderr helper and matched by substring, so the
 * expected fragments must appear verbatim in what the plugins print.
 */
package kd.bos.workflow.testing;

import static java.util.Arrays.asList;
import static java.util.Collections.nCopies;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;

import kd.bos.db.DB;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.ViewFlowChartPermParam;
import kd.bos.workflow.engine.dynprocess.CustomizedAuditResult;
import kd.bos.workflow.engine.dynprocess.JointAuditInfo;
import kd.bos.workflow.engine.dynprocess.JointResultInfo;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.taskcenter.plugin.udlayout.AbstractFullApprovalPageUDPlugin;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSetting;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSettingCustomEvent;

public class WorkflowPluginsTest {
    /**
     * Swaps System.err for an in-memory stream, runs the action and returns everything it printed;
     * the PrintStream is created with autoflush so printed lines reach the buffer before toString
     * reads it.
     */
    private static String stderr(Runnable run) {
        PrintStream old = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        run.run();
        // Restores the previous stream so later tests and JUnit print to the real stderr again.
        System.setErr(old);
        return out.toString();
    }

    /**
     * Builds an execution with an empty, mutable variable map, for cases where the plugin should
     * find no variables at all.
     */
    private static AgentExecution execution(Long procInstId, String businessKey, String entity) {
        return new AgentExecution(procInstId, businessKey, entity, new HashMap<>());
    }

    @Test
    public void jointAuditResultComesFromTheVariables() {
        IWorkflowPlugin plugin = new CustomizedBusinessModeTest();
        // Three votes in total and one completed record, so the plugin is expected to log 1
        // completed and 3 - 1 = 2 uncompleted.
        JointResultInfo votes = new JointResultInfo(3, singletonList(new JointAuditInfo(6_000_001L, "R1", "approve", "ok")));
        // A one-element array lets the lambda given to stderr hand the result back, because a
        // lambda can only capture effectively final locals.
        CustomizedAuditResult[] result = new CustomizedAuditResult[1];
        String log = stderr(() -> result[0] = plugin.getJointAuditResult(new AgentExecution(1L, null, null, ImmutableMap.of(
                "customizedAuditResultOver", "true", "customizedAuditResultPass", "false", "resultNumber", "R1")), votes));
        assertEquals(asList(true, false, "R1"), asList(result[0].isOver(), result[0].isPass(), result[0].getResultNumber()));
        assertTrue(log, log.contains("allVoteNumbers为：3; completedVoteNumbers为：1; uncompletedVoteNumbers为：2"));
        assertTrue(log, log.contains("userId为：6000001; resultNumber为：R1; desicisionType为：approve; message为：ok"));
        // With no variables the result number comes back as an empty string, not null.
        assertEquals("", plugin.getJointAuditResult(execution(1L, null, null), votes).getResultNumber());
    }

    @Test
    public void logsThePreComputedFlow() {
        // Two precomputed records for process instance 6000100; the log must list them in this
        // order, N1 then N2.
        for (Object[] row : new Object[][] {{6_000_101L, "N1", "A1"}, {6_000_102L, "N2", "A2"}}) {
            DB.execute("INSERT INTO T_WF_PRECOMPUTORRECORD (FID, FPROCESSINSTANCEID, FNODENAME, FASSIGNEENAME) VALUES (?, ?, ?, ?)",
                    row[0], 6_000_100L, row[1], row[2]);
        }
        IWorkflowPlugin plugin = new ExtItfGetPreComputorRecordTestPlugin();
        assertTrue(stderr(() -> plugin.notify(execution(6_000_100L, null, null)))
                .contains("WorkflowServiceHelper_getPreComputorRecord. N1, assigneeName: A1; N2, assigneeName: A2; \n"));
        // Instance 6000199 has no inserted records, which yields the "result is null" message
        // instead of a list.
        assertTrue(stderr(() -> plugin.notify(execution(6_000_199L, null, null)))
                .contains("WorkflowServiceHelper_getPreComputorRecord, result is null."));
    }

    @Test
    public void pluginBAnswersAndLogsTheLiveNodes() {
        IWorkflowPlugin plugin = new ExtItfTestingPluginB();
        assertEquals(asList(3032311L, 850484L), plugin.calcUserIds(execution(1L, null, null)));
        boolean[] condition = {true};
        String log = stderr(() -> condition[0] = plugin.hasTrueCondition(execution(1L, null, null)));
        assertFalse(condition[0]);
        // The RuntimeMXBean name identifies the current JVM, and this test expects the plugin to
        // log it as the live node's instance id.
        String node = "instanceId: " + ManagementFactory.getRuntimeMXBean().getName() + ", ip： 127.0.0.1";
        assertTrue(log, log.contains(node) && log.contains(" isAlive: true\n") && log.contains("nodePath: /"));
        // The input list holds 1L twice, but the expected map has a single 1L entry, so duplicates
        // collapse; ImmutableMap compares as a Map, so entry order does not matter.
        assertEquals(ImmutableMap.of(1L, true, "k", true), plugin.getBillPermissions(1L, "wf_applybill", asList(1L, "k", 1L)));
        assertEquals(Collections.emptyList(), plugin.hasViewFlowChartPermProcessInstance(new ViewFlowChartPermParam()));
        assertNull(plugin.filterApprovalRecordByAuth(singletonList(new Comment())));
    }

    @Test
    public void pluginBSetsAndClearsTheApplyWay() {
        DB.execute("INSERT INTO T_WF_APPLYBILL (FID, FBILLNO) VALUES (?, ?)", 6_000_201L, "I6-apply");
        IWorkflowPlugin plugin = new ExtItfTestingPluginB();
        // The business key is the string form of the inserted bill ID and the entity is
        // wf_applybill, so the notify call below updates that very row.
        AgentExecution execution = execution(6_000_200L, "6000201", "wf_applybill");
        plugin.notify(execution);
        assertEquals("Test", BusinessDataServiceHelper.loadSingle(6_000_201L, "wf_applybill").getString("applyway"));
        // A withdraw resets applyway to an empty string rather than to null.
        plugin.notifyByWithdraw(execution);
        assertEquals("", BusinessDataServiceHelper.loadSingle(6_000_201L, "wf_applybill").getString("applyway"));
    }

    @Test
    public void conditionDialogBuildsTheExpression() {
        // Passing entityNumber makes the dialog fill the insertfield combo with that entity's
        // fields; the same field map is cached under numberMapName.
        FormView view = FormView.open("wf_testingplanexp", singletonMap("entityNumber", "wf_applybill"), null);
        Map<String, String> fields = new HashMap<>();
        ((ComboEdit) view.getControl("insertfield")).getComboItems().forEach(i -> fields.put(i.getValue(), i.getCaption().toString()));
        // fastjson's parseObject returns a JSONObject, which is a Map, so equality with the
        // HashMap compares entries only.
        assertEquals(JSON.parseObject("{billno:'单据编号',applyway:'申请方式'}"), fields);
        assertEquals(fields, JSON.parseObject(view.getPageCache().get("numberMapName")));
        // A value typed before a field is picked must be cleared when insertfield changes.
        view.getModel().setValue("valuefield", "old");
        view.getModel().setValue("insertfield", "billno");
        assertEquals("", view.getModel().getValue("valuefield"));
        view.getModel().setValue("valuefield", "B1");
        // The content expression is assembled as {field==value} from the chosen field and the
        // typed value.
        assertEquals("{billno==B1}", view.getModel().getValue("content"));
        view.click("btnok");
        assertEquals(singletonMap("content", "{billno==B1}"), view.returnedData);
        assertTrue(view.closed);

        // Without entityNumber the combo gets no items at all (null), and cancel closes the view
        // without returning data.
        FormView plain = FormView.open("wf_testingplanexp", null, null);
        assertNull(((ComboEdit) plain.getControl("insertfield")).getComboItems());
        plain.click("btncancel");
        assertTrue(plain.closed);
        assertNull(plain.returnedData);
    }

    /**
     * Every button starts with seq 9, so the expected seq values prove that the plugin renumbers
     * them.
     */
    private static ApprovalButtonSetting button(String key) {
        ApprovalButtonSetting button = new ApprovalButtonSetting();
        button.setKey(key);
        button.setSeq(9);
        return button;
    }

    /**
     * Flattens each button to key:seq:parentKey; a missing parent key prints as "null".
     */
    private static List<String> keys(List<ApprovalButtonSetting> buttons) {
        return buttons.stream().map(b -> b.getKey() + ":" + b.getSeq() + ":" + b.getParentKey()).collect(Collectors.toList());
    }

    @Test
    public void approvalPageGetsItsOwnButtons() {
        FormView view = FormView.open("wf_approvalpage", null, null);
        Map<String, List<ApprovalButtonSetting>> map = new HashMap<>();
        // After the event runs, the map holds only "first" and "second", so the plugin replaces
        // this original key rather than adding to it.
        map.put(ApprovalButtonSettingCustomEvent.KEY_PC_FORBUTTONSETTINGMAP,
                new ArrayList<>(asList(button("btnagree"), button("btnreject"))));
        ApprovalButtonSettingCustomEvent event = new ApprovalButtonSettingCustomEvent(view, map);
        view.customEvent(event);
        assertTrue(event.isModified());
        assertEquals(new HashSet<>(asList("first", "second")), map.keySet());
        assertTrue(map.get("first").stream().allMatch(b -> "#C41E3D".equals(b.getBackColor())));
        // The two given buttons are renumbered 0 and 1, and btnexit is appended with seq 0.
        assertEquals(asList("btnagree:0:null", "btnreject:1:null", "btnexit:0:null"), keys(map.get("first")));
        // "second" is a two-level tree: item 0 is the root and items 1 to 4 hang under parent 0.
        assertEquals(asList("0:0:null", "1:1:0", "2:2:0", "3:3:0", "4:4:0"), keys(map.get("second")));

        // Clicking item 3 in either menu shows the same custom-button message, which gives the two
        // entries checked next.
        view.itemClick("first", "3");
        view.itemClick("second", "3");
        assertEquals(nCopies(2, "message: 自定义按钮，需要实现自己的逻辑"), view.shown);
        // PAGE_ITEMS is static and shared across tests, so it is emptied before checking what
        // btnexit records.
        AbstractFullApprovalPageUDPlugin.PAGE_ITEMS.clear();
        view.itemClick("first", "btnexit");
        assertEquals(singletonList("btnexit"), AbstractFullApprovalPageUDPlugin.PAGE_ITEMS);
        // btnexit is recorded in PAGE_ITEMS but shows no message, so the count stays at 2.
        assertEquals(2, view.shown.size());
    }

    @Test
    public void everyOperationIsCancelled() {
        DB.execute("INSERT INTO T_WF_APPLYBILL (FID, FBILLNO) VALUES (?, ?)", 6_000_301L, "I6-cancel");
        // The view is opened on bill 6000301; the change made to applyway below must never reach
        // the database.
        FormView view = FormView.open("wf_validatebillcancel", null, 6_000_301L);
        view.getModel().setValue("applyway", "changed");
        for (String op : new String[] {"save", "delete", "submit"}) {
            // Each of save, delete and submit must report false, meaning the plugin cancelled it.
            assertFalse(view.invokeOperation(op));
        }
        assertEquals(nCopies(3, "cancel: TestCancelMessage sucess."), view.shown);
        // applyway is still unset in the database because the save was cancelled.
        assertNull(BusinessDataServiceHelper.loadSingle(6_000_301L, "wf_applybill").getString("applyway"));
    }
}
