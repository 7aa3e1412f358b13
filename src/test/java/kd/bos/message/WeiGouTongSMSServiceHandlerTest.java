/*
 * Drives the SMS handler against a loopback HTTP server that records every JSON request body. The
 * tests check who gets a message, what content is sent, how unusable phones are sorted out and
 * which failures raise WFMessageServiceException. Each test first rewrites the single "sms"
 * channel row so the handler posts to that server. New bodies are then counted from a list size
 * taken before the call, because the recorded list is shared by all tests and never cleared.
 */
package kd.bos.message;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpServer;

import kd.bos.db.DB;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.exception.WFMessageServiceException;

public class WeiGouTongSMSServiceHandlerTest {
    /**
     * The server's dispatcher thread appends to this list while the test thread reads it, hence a
     * copy-on-write list; it only grows, so tests index from a size snapshot.
     */
    private static final List<JSONObject> BODIES = new CopyOnWriteArrayList<>();
    private static String base;
    private final WeiGouTongSMSServiceHandler handler = new WeiGouTongSMSServiceHandler();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back into base after
        // start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            BODIES.add(JSON.parseObject(new String(ByteStreams.toByteArray(ex.getRequestBody()), StandardCharsets.UTF_8)));
            byte[] out = "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
            // A request to /refuse gets 500 with the same body, which is how sendErrors provokes
            // the "HTTP 500" failure; every other path gets 200.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/refuse") ? 500 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Deleting before inserting keeps exactly one "sms" channel row, so switching from /sms to
     * /refuse changes where the handler posts instead of adding a second channel.
     */
    private static void channel(String path) {
        DB.execute("DELETE FROM T_MSG_CHANNEL WHERE FNUMBER = ?", "sms");
        DB.execute("INSERT INTO T_MSG_CHANNEL (FID, FNUMBER, FAPIURL, FCLIENTID, FCLIENTSECRET, FEXTNO) VALUES (?,?,?,?,?,?)",
                DB.nextId(), "sms", base + path, "acc", "pwd", "106");
    }

    private static void user(long id, String phone) {
        DB.execute("INSERT INTO T_SEC_USER (FID, FNUMBER, FPHONE) VALUES (?,?,?)", id, "u" + id, phone);
    }

    /**
     * Both the user filter map and the verify-info map are present up front because the handler
     * writes rejected users and numbers into them and the assertions read them back.
     */
    private static MessageInfo message(String content, Long... userIds) {
        MessageInfo m = new MessageInfo();
        m.setContent(content);
        m.setUserIds(new ArrayList<>(Arrays.asList(userIds)));
        Map<String, Object> params = new HashMap<>();
        params.put("userFilter", new HashMap<>());
        params.put("msgVerifyInfo", new HashMap<>());
        m.setParams(params);
        return m;
    }

    /**
     * clearMessageUserCollection runs before sendMessage so that users and numbers the handler
     * cannot text are moved out first; the assertions on getUserIds and the filter map depend on
     * this order.
     */
    private void send(MessageInfo m) {
        handler.clearMessageUserCollection(null, m);
        handler.sendMessage(new MessageContext(), m);
    }

    @Test
    public void sendsMessageToUsersPhones() {
        channel("/sms");
        // Expected split: the plain number is sent, the "852-" user is moved to
        // internationalPhoneNumbersUsers, and the user without a phone is dropped from the user
        // ids.
        user(4_000_001, "13800000001");
        user(4_000_002, "852-12345678");
        user(4_000_003, null);
        MessageInfo m = message("Approve http://127.0.0.1/f?id=1&pCaption=a&mCaption=b&x=2 now", 4_000_001L, 4_000_002L, 4_000_003L);
        int before = BODIES.size();
        send(m);
        assertEquals(before + 1, BODIES.size());
        JSONObject body = BODIES.get(before);
        assertEquals("send", body.get("action"));
        assertEquals("acc", body.get("account"));
        assertEquals("pwd", body.get("password"));
        assertEquals("106", body.get("extno"));
        assertEquals("json", body.get("rt"));
        assertEquals("13800000001", body.get("mobile"));
        // The pCaption and mCaption query parameters are stripped while id and x stay in their
        // order.
        assertEquals("Approve http://127.0.0.1/f?id=1&x=2 now", body.get("content"));
        assertEquals(Collections.singletonList(4_000_001L), m.getUserIds());
        Map<?, ?> filter = (Map<?, ?>) m.getParams().get("userFilter");
        assertEquals(Collections.singletonList(4_000_002L), filter.get("internationalPhoneNumbersUsers"));

        MessageInfo post = message("See http://127.0.0.1/f?pCaption=a&id=1 now");
        handler.beforePostMessage(post);
        assertEquals("See http://127.0.0.1/f?id=1 now", post.getContent());
    }

    @Test
    public void sendsMessageToParamPhones() {
        channel("/sms");
        MessageInfo m = message("Hello");
        // Of these three numbers only the first is posted: "12ab" ends up as a key in
        // msgVerifyInfo and the "852-" number in internationalPhoneNumbers.
        m.getParams().put("phone", new ArrayList<>(Arrays.asList("13900000001", "12ab", "852-12345678")));
        int before = BODIES.size();
        send(m);
        assertEquals(before + 1, BODIES.size());
        assertEquals("13900000001", BODIES.get(before).get("mobile"));
        assertTrue(((Map<?, ?>) m.getParams().get("msgVerifyInfo")).containsKey("12ab"));
        Map<?, ?> filter = (Map<?, ?>) m.getParams().get("userFilter");
        assertEquals(Collections.singletonList("852-12345678"), filter.get("internationalPhoneNumbers"));
    }

    @Test
    public void sendsToDoPerUser() {
        channel("/sms");
        user(4_000_011, "13800000011");
        user(4_000_012, "13800000012");
        ToDoInfo todo = new ToDoInfo();
        todo.setUrl("http://127.0.0.1/todo?id=5");
        todo.setContent("Task http://127.0.0.1/f?id=5&pCaption=p&mCaption=m");
        todo.setUserIds(new ArrayList<>(Arrays.asList(4_000_011L, 4_000_012L)));
        int before = BODIES.size();
        handler.createToDo(new MessageContext(), todo);
        // A to-do is posted once per user, so two users give two bodies in either order; that is
        // why the mobiles are compared as a set.
        assertEquals(before + 2, BODIES.size());
        Set<Object> mobiles = new HashSet<>();
        for (JSONObject body : BODIES.subList(before, before + 2)) {
            mobiles.add(body.get("mobile"));
            assertEquals("Task http://127.0.0.1/f?id=5", body.get("content"));
        }
        assertEquals(new HashSet<>(Arrays.asList("13800000011", "13800000012")), mobiles);
        // createToDo also appends "&ado=view" to the to-do URL itself.
        assertTrue(todo.getUrl().endsWith("&ado=view"));
    }

    private static void fails(String text, Runnable call) {
        assertTrue(assertThrows(WFMessageServiceException.class, call::run).getMessage().contains(text));
    }

    @Test
    public void sendErrors() {
        channel("/sms");
        user(4_000_022, "13800000022");
        MessageInfo none = message("Hi");
        none.getParams().put("phone", new ArrayList<>(Collections.singletonList("12ab")));
        // With only an unusable number here, and below with only an international user, no
        // recipient is left, and the call fails with "no openIds" instead of sending nothing.
        fails("no openIds", () -> send(none));
        user(4_000_023, "852-87654321");
        fails("no openIds", () -> send(message("Hi", 4_000_023L)));
        // Content that is only whitespace counts as missing.
        fails("no content", () -> send(message("  ", 4_000_022L)));
        channel("/refuse");
        fails("HTTP 500", () -> send(message("Hi", 4_000_022L)));
        ToDoInfo todo = new ToDoInfo();
        todo.setUrl("http://127.0.0.1/todo?id=6");
        todo.setContent("Task");
        todo.setUserIds(new ArrayList<>(Collections.singletonList(4_000_022L)));
        fails("HTTP 500", () -> handler.createToDo(new MessageContext(), todo));
    }

    @Test
    public void checksChannel() {
        // The full channel passes, while an empty extno or a null URL each makes the check return
        // false.
        assertTrue(handler.inspectChannelInfo(new MsgChannelInfo(base, "acc", "pwd", "106")));
        assertFalse(handler.inspectChannelInfo(new MsgChannelInfo(base, "acc", "pwd", "")));
        assertFalse(handler.inspectChannelInfo(new MsgChannelInfo(null, "acc", "pwd", "106")));
    }
}
