/*
 * Calls the event-center test plugins directly and reads what they did through static recorders:
 * sent messages, triggered events, executed operations, calculated dates and queued jobs. All
 * recorders are emptied before each test. Small helpers build the EntityEvent and JsonEvent
 * inputs, and users are found or created by phone. thrown turns any exception into one comparable
 * string, so throwing and non-throwing paths can be asserted alike.
 */
package kd.bos.workflow.testing;

import static java.util.Arrays.asList;
import static java.util.Collections.nCopies;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;

import kd.bos.bec.engine.cache.EvtCacheHelper;
import kd.bos.bec.engine.devops.rule.calculate.cmd.AfterIndicatorCalculateRuleCmd;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.JsonEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.KDException;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.EventServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class EventPluginsTest {
    /**
     * Common prefix of every bill link; the form id, the mobile form id and pkId are appended per
     * key.
     */
    private static final String URL = "http://127.0.0.1:8080/ierp/integration/yzjShareOpen.do?formId=";
    private final BecExecutePlugin bec = new BecExecutePlugin();

    @Before
    public void clear() {
        MessageCenterServiceHelper.SENT.clear();
        EventServiceHelper.TRIGGERED.clear();
        OperationServiceHelper.EXECUTED.clear();
        AfterIndicatorCalculateRuleCmd.CALCULATED.clear();
        JobUtil.QUEUE.clear();
    }

    private static DynamicObject save(String entity, long id, Object... kv) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        row.set("id", id);
        for (int i = 0; i < kv.length; i += 2) {
            row.set((String) kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row;
    }

    /**
     * Looks the user up by phone first and saves a new one only when none exists, so tests sharing
     * these phones reuse the same users.
     */
    private static long user(long id, String phone) {
        DynamicObject found = BusinessDataServiceHelper.loadSingle("bos_user", "id", new QFilter[] {new QFilter("phone", "=", phone)});
        return found != null ? (Long) found.getPkValue() : (Long) save("bos_user", id, "phone", phone).getPkValue();
    }

    private static List<Long> phoneUsers() {
        return asList(user(5_000_001L, "13800000001"), user(5_000_002L, "13800000002"));
    }

    private static EntityEvent ent(String entity, long eventId, String... keys) {
        // Every entity event carries event number EVT5, and the keys become its business keys.
        return new EntityEvent(eventId, "EVT5", null, entity, asList(keys));
    }

    private static JsonEvent ev(String source, String variables) {
        return new JsonEvent(5_000_200L, "EVT_JSON", source, variables);
    }

    private static String thrown(Runnable r) {
        try {
            r.run();
            return null;
        } catch (KDException e) {
            // KDException is caught before RuntimeException so that its error code is included; an
            // empty code shows up as a double space in the result.
            return e.getClass().getSimpleName() + " " + e.getErrorCode().getCode() + " " + e.getMessage();
        } catch (RuntimeException e) {
            return e.getClass().getSimpleName() + " " + e.getMessage();
        }
    }

    @Test
    public void notifiesCreatorAndModifierOfAnEntityEvent() {
        save("bos_user", 5_000_011L);
        save("bos_user", 5_000_012L);
        save("evt_event", 5_000_201L, "number", "EVT5");
        save("kdtest_evtbill", 5_000_101L, "billno", "B5101", "creator", 5_000_011L, "modifier", 5_000_012L);
        save("kdtest_evtbill2", 5_000_102L, "billno", "B5102", "createrfield", 5_000_012L);
        assertEquals(1, bec.handleEvent(ent("kdtest_evtbill", 5_000_201L, "5000101")));
        // Event 5000299 has no evt_event row, so the second message has no event number in front
        // of its closing text.
        assertEquals(1, bec.handleEvent(ent("kdtest_evtbill2", 5_000_299L, "5000102")));
        MessageInfo m = MessageCenterServiceHelper.SENT.get(0);
        assertEquals("事件中心插件测试", m.getTitle());
        // The content joins the entity number, bill number and business key with <br /> and ends
        // with the event number and a success text.
        assertEquals("EntityNumber:kdtest_evtbill<br />EntityNumber:B5101<br />Businesskey:5000101<br />EVT5事件，执行插件成功。",
                m.getContent());
        // Recipients are the bill's creator and modifier; kdtest_evtbill2 uses createrfield
        // instead, which gives one recipient.
        assertEquals(asList(5_000_011L, 5_000_012L), m.getUserIds());
        assertEquals("message yunzhijia kdtest_evtbill", m.getType() + " " + m.getNotifyType() + " " + m.getEntityNumber());
        m = MessageCenterServiceHelper.SENT.get(1);
        assertTrue(m.getContent().endsWith("B5102<br />Businesskey:5000102<br />事件，执行插件成功。"));
        assertEquals(singletonList(5_000_012L), m.getUserIds());
    }

    @Test
    public void notifiesTheUsersOfTwoPhonesOfAJsonEvent() {
        List<Long> users = phoneUsers();
        // A JSON event with an empty source array is sent to both phone users, and its content
        // holds the event number where an entity would be.
        assertEquals(1, bec.handleEvent(ev("[]", null)));
        MessageInfo m = MessageCenterServiceHelper.SENT.get(0);
        assertEquals(users, m.getUserIds());
        assertEquals("EntityNumber:EVT_JSON事件，执行插件成功。", m.getContent());
        assertEquals("message yunzhijia", m.getType() + " " + m.getNotifyType());
    }

    @Test
    public void calculatesRecipientsPerBusinessKey() {
        List<Long> both = phoneUsers();
        // calcUserIds keeps only the first phone user, while calculateUserIds gives both users to
        // every business key.
        assertEquals(both.subList(0, 1), bec.calcUserIds(ev("[]", null)));
        assertEquals(ImmutableMap.of("1", both, "2", both), bec.calculateUserIds(ent("kdtest_evtbill", 1L, "1", "2")));
        // A JSON source splits its businesskey value at commas; an object without that value maps
        // under the literal key businesskey, and an empty source gives null.
        assertEquals(ImmutableMap.of("101", both, "102", both), bec.calculateUserIds(ev("[{\"businesskey\":\"101,102\"}]", null)));
        assertEquals(ImmutableMap.of("businesskey", both), bec.calculateUserIds(ev("[{}]", null)));
        assertNull(bec.calculateUserIds(ev("", null)));
    }

    @Test
    public void buildsMessageLinksPerKey() {
        String bill = URL + "kdtest_evtbill&mb_formId=kdtest_evtbill_mob&pkId=";
        // buildUrl uses only the first key and buildBillUrl builds one link per key; a JSON event
        // links to er_tripreqbill.
        assertEquals(bill + "7", bec.buildUrl(ent("kdtest_evtbill", 1L, "7", "8")));
        assertEquals(ImmutableMap.of("7", bill + "7", "8", bill + "8"), bec.buildBillUrl(ent("kdtest_evtbill", 1L, "7", "8")));
        assertEquals(ImmutableMap.of("9", URL + "er_tripreqbill&mb_formId=er_tripreqbill_mob&pkId=9"),
                bec.buildBillUrl(ev("[{\"businesskey\":\"9\"}]", null)));
    }

    @Test
    public void resendClearsAcquireIdsAndQueuesCreatedEventJobs() {
        save("evt_job", 5_000_301L, "state", "created");
        save("evt_job", 5_000_302L, "state", "errored");
        WfCacheHelper.EVENT_JOB_ROUTE_KEYS.clear();
        WfCacheHelper.EVENT_JOB_ROUTE_KEYS.addAll(asList("5route_a", "5route_b"));
        // Route a has no sharing id while route b has one, and acquire ids exist under KD and
        // under b's sharing id.
        EvtCacheHelper.SHARING_IDS.remove("5route_a");
        EvtCacheHelper.SHARING_IDS.put("5route_b", "5share_b");
        EvtCacheHelper.ACQUIRE_JOB_IDS.put("KD", "1");
        EvtCacheHelper.ACQUIRE_JOB_IDS.put("5share_b", "2");
        new BecReSendPlugin().afterExecuteOperationTransaction(new AfterOperationArgs(new DynamicObject[0]));
        // The missing sharing id is filled with KD, both acquire ids are cleared, and only the
        // created job is queued, not the errored one.
        assertEquals("KD", EvtCacheHelper.SHARING_IDS.get("5route_a"));
        assertFalse(EvtCacheHelper.ACQUIRE_JOB_IDS.containsKey("KD") || EvtCacheHelper.ACQUIRE_JOB_IDS.containsKey("5share_b"));
        assertTrue(JobUtil.QUEUE.contains("evtjob 5000301"));
        assertFalse(JobUtil.QUEUE.contains("evtjob 5000302"));
    }

    @Test
    public void ruleHandlerReturnsWaitsOrThrows() {
        BecTestRulePlugin p = new BecTestRulePlugin();
        assertEquals(1, p.handleEvent(ev("[{\"type\":\"normal\"}]", null)));
        long t = System.currentTimeMillis();
        // The timeOut type sleeps for overtimeduration milliseconds before returning 1, here at
        // least 50.
        assertEquals(1, p.handleEvent(ev("[{\"type\":\"timeOut\",\"overtimeduration\":50}]", null)));
        assertTrue(System.currentTimeMillis() - t >= 50);
        // The error type throws KDBizException with code BecTestRuleError.
        assertEquals("KDBizException BecTestRuleError BecTestRuleError-throw new KDBizException",
                thrown(() -> p.handleEvent(ev("[{\"type\":\"error\"}]", null))));
    }

    @Test
    public void eventStormTriggersTheNamedEvent() {
        TestEventStormPlugin p = new TestEventStormPlugin();
        p.handleEvent(ev(null, "{\"eventCode\":\"E1\"}"));
        p.handleEvent(ev(null, "{\"x\":1}"));
        p.handleEvent(ev(null, null));
        // Only variables naming an eventCode trigger that event, with an empty JSON payload; other
        // or missing variables trigger nothing.
        assertEquals(singletonList("E1 {}"), EventServiceHelper.TRIGGERED);
    }

    @Test
    public void whiteListHandlerThrowsAsTheVariablesSay() {
        TestEventWhiteListPlugin p = new TestEventWhiteListPlugin();
        // runtimeException wins over message; a message alone throws KDBizException with the given
        // code or an empty one; a code without a message, or no variables, throws nothing.
        assertEquals("RuntimeException boom", thrown(() -> p.handleEvent(ev(null, "{\"runtimeException\":\"boom\",\"message\":\"m\"}"))));
        assertEquals("KDBizException C1 m", thrown(() -> p.handleEvent(ev(null, "{\"code\":\"C1\",\"message\":\"m\"}"))));
        assertEquals("KDBizException  m", thrown(() -> p.handleEvent(ev(null, "{\"message\":\"m\"}"))));
        assertNull(thrown(() -> p.handleEvent(ev(null, "{\"code\":\"C1\"}"))));
        assertNull(thrown(() -> p.handleEvent(ev(null, null))));
    }

    private static String op(String... kv) {
        TestEventWhiteListOperationPlugin p = new TestEventWhiteListOperationPlugin();
        OperateOption option = OperateOption.create();
        for (int i = 0; i < kv.length; i += 2) {
            option.setVariableValue(kv[i], kv[i + 1]);
        }
        p.setOption(option);
        return thrown(() -> p.afterExecuteOperationTransaction(new AfterOperationArgs(new DynamicObject[0])));
    }

    @Test
    public void whiteListOperationThrowsAsTheOptionSays() {
        // The option works like the variables, plus kDcode and kDmessage for a plain KDException;
        // message outranks kDmessage, and codes without any message throw nothing.
        assertEquals("RuntimeException boom", op("runtimeException", "boom", "message", "m"));
        assertEquals("KDBizException C1 m", op("code", "C1", "message", "m", "kDmessage", "k"));
        assertEquals("KDBizException  m", op("message", "m"));
        assertEquals("KDException K1 k", op("kDcode", "K1", "kDmessage", "k"));
        assertEquals("KDException  k", op("kDmessage", "k"));
        assertNull(op("code", "C1", "kDcode", "K1"));
        assertNull(op());
    }

    @Test
    public void overtimeHandlerWaitsTheSecondsGiven() {
        long t = System.currentTimeMillis();
        new TestOvertime().handleEvent(ev(null, "{\"overtimeSeconds\":\"1\"}"));
        long waited = System.currentTimeMillis() - t;
        // overtimeSeconds is read as seconds: "1" waits at least 1000 ms, and the upper bound
        // checks that the wait was not much longer.
        assertTrue(String.valueOf(waited), waited >= 1000 && waited < 3000);
    }

    @Test
    public void autoSendRunsTheTestOperationAHundredTimes() {
        DynamicObject a = new DynamicObject();
        a.set("id", 5_000_401L);
        DynamicObject b = new DynamicObject();
        b.set("id", 5_000_402L);
        new TestAutoSendEventPlugin().afterExecuteOperationTransaction(new AfterOperationArgs(new DynamicObject[] {a, b}));
        // The operation donothingtest runs 100 times on kdtest_mm1030 with both row ids.
        assertEquals(nCopies(100, "donothingtest kdtest_mm1030 [5000401, 5000402]"), OperationServiceHelper.EXECUTED);
    }

    @Test
    public void triggerFormSendsEventsAndRunsTheCalculation() {
        FormView view = FormView.open("wf_evtruletest", null, null);
        view.click("buttonsend");
        // Without an event code the send button only shows a tip.
        assertEquals(singletonList("tip: 请录入事件编码。"), view.shown);
        assertTrue(EventServiceHelper.TRIGGERED.isEmpty());
        view.getModel().setValue("eventnumber", "E1");
        view.getModel().setValue("sendcount", 3);
        view.getModel().setValue("type", "timeOut");
        view.getModel().setValue("overtimeduration", 500);
        view.click("buttonsend");
        // sendcount sets the number of triggers, and each payload is the JSON of type and
        // overtimeduration.
        assertEquals(nCopies(3, "E1 {\"type\":\"timeOut\",\"overtimeduration\":500}"), EventServiceHelper.TRIGGERED);
        EventServiceHelper.TRIGGERED.clear();
        view = FormView.open("wf_evtruletest", null, null);
        view.getModel().setValue("eventnumber", "E2");
        view.click("buttonsend");
        // A fresh form defaults to 100 sends, type normal and an overtimeduration of 60000.
        assertEquals(nCopies(100, "E2 {\"type\":\"normal\",\"overtimeduration\":60000}"), EventServiceHelper.TRIGGERED);
        view.getModel().setValue("calculatedate", "2024-05-01");
        view.click("buttoncalculate");
        // The calculate button passes the chosen date, as entered, to the indicator calculation.
        assertEquals(singletonList("2024-05-01"), AfterIndicatorCalculateRuleCmd.CALCULATED);
    }
}
