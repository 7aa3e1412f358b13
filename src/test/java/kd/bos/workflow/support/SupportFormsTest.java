/*
 * Opens support forms and lists through the test FormView and ListView, presses their buttons and
 * runs their operations. It then checks saved rows, shown messages, field visibility, operation
 * logs and the check-right cache. Rows are seeded with row, which saves one DynamicObject built
 * from alternating field names and values. Results are read back with count.
 */
package kd.bos.workflow.support;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.control.ImageList;
import kd.bos.form.field.*;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.message.service.util.MessageCacheUtils;

public class SupportFormsTest {
    static void row(String entity, Object... kv) {
        DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
    }

    static int count(String entity, QFilter... filters) {
        return QueryServiceHelper.query(entity, "id", filters).size();
    }

    @Test
    public void batchAbandonEndsEachKeyLogsAndGoesOn() {
        row("wf_historicalprocesses", "id", 3000001L, "businessKey", "I3-BK1");
        row("wf_historicalprocesses", "id", 3000002L, "businessKey", "I3-BK2");
        QFilter keys = new QFilter("businessKey", "in", Arrays.asList("I3-BK1", "I3-BK2"));
        FormView view = FormView.open("wf_batchabandonprocess", null, null);
        int logs = WfUtils.OP_LOGS.size();
        // An empty key field ends with a tip, writes no log and leaves both processes open.
        view.click("button_batchabandon");
        assertEquals("tip: 请输入业务主键", view.shown.get(0));
        assertEquals(logs, WfUtils.OP_LOGS.size());
        assertEquals(2, count("wf_historicalprocesses", keys, new QFilter("endtime", "is null", null)));

        // BK3 matches no process, yet the button still ends BK1 and BK2, writes one log naming all
        // three keys and shows the success text last.
        view.getModel().setValue("businesskeys", "I3-BK1,I3-BK2,I3-BK3");
        view.click("button_batchabandon");
        assertEquals(0, count("wf_historicalprocesses", keys, new QFilter("endtime", "is null", null)));
        String log = WfUtils.OP_LOGS.get(WfUtils.OP_LOGS.size() - 1);
        assertTrue(log, log.contains("批量终止流程") && log.contains("[I3-BK1,I3-BK2,I3-BK3]"));
        assertEquals("success: 批量终止操作完成。", view.shown.get(view.shown.size() - 1));
    }

    /**
     * cleanmoment belongs to process mode and the five retention fields to timing mode;
     * disposaltype is passed separately because it also depends on the entity.
     */
    private static void assertShown(FormView v, boolean moment, boolean timing, boolean disposal) {
        assertEquals(moment, v.visible.get("cleanmoment"));
        for (String key : new String[] {"retentiontime", "limitquantity", "steplimitquantity", "steplength", "params"}) {
            assertEquals(key, timing, v.visible.get(key));
        }
        assertEquals(disposal, v.visible.get("disposaltype"));
    }

    @Test
    public void cleanConfigShowsFieldsByMode() {
        row("wf_cleandynamicconfig", "id", 3000011L, "cleanmode", "process", "cleanmoment", "end", "entitynumber", "wf_evtlog");
        row("wf_cleandynamicconfig", "id", 3000012L, "cleanmode", "timing", "entitynumber", "wf_evtlog");
        row("wf_cleandynamicconfig", "id", 3000013L, "cleanmode", "timing", "entitynumber", "wf_job");
        assertShown(FormView.open("wf_cleandynamicconfig", null, 3000011L), true, false, false);
        // Both configs use timing mode, but disposaltype shows for wf_evtlog and not for wf_job.
        assertShown(FormView.open("wf_cleandynamicconfig", null, 3000012L), false, true, true);
        assertShown(FormView.open("wf_cleandynamicconfig", null, 3000013L), false, true, false);
    }

    @Test
    public void cleanConfigSaveChecksAndWrites() {
        row("wf_cleandynamicconfig", "id", 3000014L, "cleanmode", "timing", "entitynumber", "wf_job");
        FormView v = FormView.open("wf_cleandynamicconfig", null, 3000014L);
        // Each failing save adds the required-field tip: first for the emptied entity number, then
        // for process mode without a clean moment.
        v.getModel().setValue("entitynumber", "");
        assertFalse(v.invokeOperation("save"));
        v.getModel().setValue("entitynumber", "wf_job");
        v.getModel().setValue("cleanmode", "process");
        assertFalse(v.invokeOperation("save"));
        assertEquals(2, v.shown.stream().filter("tip: 请录入必录字段。"::equals).count());
        // A config opened without an id is a new record, and saving it is refused with a
        // modify-only tip even when the fields are filled.
        FormView created = FormView.open("wf_cleandynamicconfig", null, null);
        created.getModel().setValue("cleanmode", "timing");
        created.getModel().setValue("entitynumber", "wf_job");
        assertFalse(created.invokeOperation("save"));
        assertTrue(created.shown.contains("tip: 数据清理动态配置表单仅支持修改"));

        // Once the clean moment is set, the save passes, the form closes and the stored row has
        // process mode and moment end.
        v.getModel().setValue("cleanmoment", "end");
        assertTrue(v.invokeOperation("save"));
        assertTrue(v.closed);
        assertEquals(1, count("wf_cleandynamicconfig", new QFilter("id", "=", 3000014L),
                new QFilter("cleanmode", "=", "process"), new QFilter("cleanmoment", "=", "end")));
    }

    @Test
    public void imageListKeepsUrlField() {
        row("wf_imagelistapdemo", "id", 3000021L);
        FormView v = FormView.open("wf_imagelistapdemo", null, 3000021L);
        ImageList images = v.getControl("imagelistap");
        // Each upload appends to the comma-joined imagelisturl.
        images.upload("a", "b");
        assertEquals("a,b", v.getModel().getValue("imagelisturl"));
        images.upload("c");
        assertEquals("a,b,c", v.getModel().getValue("imagelisturl"));
        images.remove("b");
        // Empty uploads and blank or null names leave the field as it is, so only the removal of b
        // changes it.
        images.upload();
        images.upload("", null);
        assertEquals("a,c", v.getModel().getValue("imagelisturl"));
        v.invokeOperation("save");
        ImageList reopened = FormView.open("wf_imagelistapdemo", null, 3000021L).getControl("imagelistap");
        // After saving, reopening rebuilds the image list from the stored field.
        assertArrayEquals(new String[] {"a", "c"}, reopened.getImageUrls());
    }

    @Test
    public void verificationListModifyNeedsOneRow() {
        // No selection and two selected rows are both refused with the choose-one tip; exactly one
        // row is accepted.
        for (ListView v : new ListView[] {ListView.open("wf_verification_list"),
                ListView.open("wf_verification_list", 3000031L, 3000032L)}) {
            assertFalse(v.invokeOperation("modify"));
            assertEquals("tip: 请选择一条数据。", v.shown.get(0));
        }
        assertTrue(ListView.open("wf_verification_list", 3000031L).invokeOperation("modify"));
    }

    @Test
    public void verificationListDeleteClearsCache() {
        row("wf_verification", "id", 3000033L, "formnumber", "I3-F1");
        row("wf_verification", "id", 3000034L, "formnumber", "I3-F2");
        // Cache entries keyed by the form numbers of deleted rows are removed; I3-F3 has no
        // deleted row and must stay.
        Map<String, Object> cache = MessageCacheUtils.CHECK_RIGHT_APP_IDS;
        for (String f : new String[] {"I3-F1", "I3-F2", "I3-F3"}) {
            cache.put(f, "app");
        }
        assertTrue(ListView.open("wf_verification_list", 3000033L, 3000034L).invokeOperation("delete"));
        assertEquals(0, count("wf_verification", new QFilter("id", "in", Arrays.asList(3000033L, 3000034L))));
        assertFalse(cache.containsKey("I3-F1") || cache.containsKey("I3-F2"));
        assertTrue(cache.containsKey("I3-F3"));
    }

    /**
     * Collects the appnumber combo captions in a sorted set so that their order does not matter.
     */
    private static Set<String> captions(FormView v) {
        Set<String> captions = new TreeSet<>();
        for (ComboItem item : ((ComboEdit) v.getControl("appnumber")).getComboItems()) {
            captions.add(item.getCaption().getLocaleValue());
        }
        return captions;
    }

    @Test
    public void verificationFormFillsAppsChecksAndSaves() {
        row("bos_devportal_bizapp", "id", 3000901L, "number", "wf", "name", "工作流");
        row("bos_devportal_bizapp", "id", 3000902L, "number", "I3-app", "name", "验权应用");
        row("bos_formmeta", "id", 3000903L, "number", "I3-form", "entity", "wf_verification");
        Set<String> apps = new TreeSet<>(Arrays.asList("工作流(wf)", "验权应用(I3-app)"));
        FormView v = FormView.open("wf_verification", null, null);
        // Shown collects one error per failed save: the first save lacks a form and the second
        // lacks an app.
        assertFalse(v.invokeOperation("save"));
        // Picking the form fills formnumber and loads app choices labelled as the name followed by
        // the number in brackets.
        v.getModel().setValue("formid", 3000903L);
        assertEquals(apps, captions(v));
        assertEquals("I3-form", v.getModel().getValue("formnumber"));
        assertFalse(v.invokeOperation("save"));
        assertEquals(Arrays.asList("error: 请选择表单对象。", "error: 请选择验权应用。"), v.shown);

        v.getModel().setValue("appnumber", "I3-app");
        // A successful save removes this form's entry from the check-right cache, so the entry is
        // put in beforehand to prove that.
        MessageCacheUtils.CHECK_RIGHT_APP_IDS.put("I3-form", "wf");
        assertTrue(v.invokeOperation("save"));
        assertTrue(v.closed);
        assertFalse(MessageCacheUtils.CHECK_RIGHT_APP_IDS.containsKey("I3-form"));
        // Reopening the saved record shows the stored app and rebuilds the same combo items.
        FormView reopened = FormView.open("wf_verification", null, v.getModel().getDataEntity().getPkValue());
        assertEquals("I3-app", reopened.getModel().getValue("appnumber"));
        assertEquals(apps, captions(reopened));

        FormView again = FormView.open("wf_verification", null, null);
        again.getModel().setValue("formid", 3000903L);
        again.getModel().setValue("appnumber", "wf");
        MessageCacheUtils.CHECK_RIGHT_APP_IDS.put("I3-form", "wf");
        // A second new record for the same form, this time with app wf, is refused: the form stays
        // open and the cache entry survives.
        assertFalse(again.invokeOperation("save"));
        assertFalse(again.closed);
        assertTrue(MessageCacheUtils.CHECK_RIGHT_APP_IDS.containsKey("I3-form"));
    }
}
