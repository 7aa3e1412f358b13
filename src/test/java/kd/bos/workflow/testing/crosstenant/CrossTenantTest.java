/*
 * These tests cover the cross-tenant configuration plugin and the internal business-object lookup
 * API, using rows inserted into the configuration tables. The conf helper writes a header row plus
 * entry rows whose URL, app id, secret and user name are derived from the entry's tenant id, so
 * the assertions can predict every field. Permission is granted by inserting into the user
 * permission table, and @After resets the current user to 0 so a user id set in one test does not
 * carry into the next. The last test starts a local HTTP server that forwards requests to the same
 * API, and checks the path and reply seen by the query client.
 */
package kd.bos.workflow.testing.crosstenant;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.*;

import org.junit.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.workflow.engine.crosstenant.*;
import kd.bos.workflow.exception.TaskErrorCodeEnum;

public class CrossTenantTest {
    private final CrossTenantInfoTest plugin = new CrossTenantInfoTest();
    private final CrossTenantInternalTestController api = new CrossTenantInternalTestController();
    /**
     * Entity number of the configuration, used both as the lookup target and as the entity on
     * which query permission is granted.
     */
    private static final String T = "wf_crosstenanttestconf";

    @After
    public void signOut() {
        RequestContext.get().setCurrUserId(0);
    }

    // entries: "tenant/account"
    private static void conf(long id, String tenant, String account, String... entries) {
        // The initiator is stored as id + 1, so conf(7_000_002, ...) yields 7000003 in the
        // assertion below.
        DB.execute("INSERT INTO T_WF_CROSSTENANTTESTCONF (FID,FISCROSSTENANT,FTARGETTENANTID,FTARGETTENANTACCOUNTID,"
                + "FCALLACTITYINITIATOR) VALUES (?,?,?,?,?)", id, true, tenant, account, id + 1);
        for (int i = 0; i < entries.length; i++) {
            String[] v = entries[i].split("/");
            DB.execute("INSERT INTO T_WF_CROSSTENANTTESTCONF_ENTRYENTITY (FENTRYID,FID,FTENANTID,FACCOUNTID,FURL,FAPPID,"
                    + "FAPPSECRET,FUSERNAME) VALUES (?,?,?,?,?,?,?,?)", id + 100 + i, id, v[0], v[1], "http://" + v[0],
                    "app" + v[0], "sec" + v[0], "user" + v[0]);
        }
    }

    private static void grant(long user, String entity) {
        DB.execute("INSERT INTO T_PERM_USERPERMISSION (FID, FUSERID, FENTITYNUMBER, FPERMITEM) VALUES (?,?,?,?)",
                DB.nextId(), user, entity, "query");
    }

    @Test
    public void crossTenantInfo() {
        // Removes all existing headers so that only this test's rows decide the result.
        DB.execute("DELETE FROM T_WF_CROSSTENANTTESTCONF");
        conf(7_000_001, "t7x", "a7x");
        conf(7_000_002, "t7b", "a7b", "t7x/a7x", "t7b/a7b");
        // With two headers present, the expected values are those of 7000002 (t7b/a7b).
        CrossTenantInfo i = plugin.getCrossTenantInformation(new CrossTenantArgs());
        assertEquals(Arrays.asList(true, "t7b", "a7b", 7_000_003L),
                Arrays.asList(i.isCrossTenant(), i.getTargetTenantId(), i.getTargetTenantAccountId(), i.getCallActityInitiator()));
        // The target info comes from the entry whose tenant and account match t7b/a7b, not from
        // the first entry, t7x; the third-party app id and the language are fixed values that conf
        // never writes.
        TargetTenantInfo t = plugin.getTargetTenantInfo(i);
        assertEquals(Arrays.asList("http://t7b", "appt7b", "third_sys_test", "a7b", "sect7b", "usert7b", "zh_CN"),
                Arrays.asList(t.getTargetTenantUrl(), t.getTargetTenantAppId(), t.getTargetTenantNoLoginThirdAppId(),
                        t.getTargetTenantAccountId(), t.getTargetTenantAppSecret(), t.getTargetTenantUserName(), t.getLanguage()));
    }

    @Test
    public void crossTenantInfoEmpty() {
        DB.execute("DELETE FROM T_WF_CROSSTENANTTESTCONF");
        // With no header rows at all, the plugin reports no cross-tenant setup.
        CrossTenantInfo info = plugin.getCrossTenantInformation(new CrossTenantArgs());
        assertFalse(info.isCrossTenant());
        conf(7_000_004, "t7c", "a7c", "t7c/a7other");
        info = plugin.getCrossTenantInformation(new CrossTenantArgs());
        // The only entry's account a7other differs from the header's a7c, so no entry matches and
        // the URL is null.
        assertNull(plugin.getTargetTenantInfo(info).getTargetTenantUrl());
        info.setTargetTenantAccountId("a7other");
        info.setTargetTenantId(null);
        // Even when the account matches, a null tenant id still finds no entry.
        assertNull(plugin.getTargetTenantInfo(info).getTargetTenantUrl());
    }

    @Test
    public void findBusinessObject() {
        conf(7_000_011, "t7d", "a7d", "t7d/a7d");
        // Sets the current user and grants it query permission on T, so the lookup passes the
        // permission check.
        RequestContext.get().setCurrUserId(7_000_099);
        grant(7_000_099, T);
        JSONObject o = JSON.parseObject(api.findBusinessObjectTest("7000011", T, null).getData());
        assertTrue(o.getBoolean("iscrosstenant"));
        assertEquals("appt7d", o.getJSONArray("entryentity").getJSONObject(0).getString("appid"));
        // A fields argument limits the reply to id plus the named field.
        assertEquals("{\"id\":7000011,\"targettenantid\":\"t7d\"}", api.findBusinessObjectTest("7000011", T, "targettenantid").getData());
    }

    @Test
    public void findBusinessObjectFails() {
        // The current user is still 0 from @After and has no grant, so the lookup is denied with
        // PERMISSION_DENIED's code and description.
        CustomApiResult<String> r = api.findBusinessObjectTest("7000013", "bos_user", null);
        TaskErrorCodeEnum d = TaskErrorCodeEnum.PERMISSION_DENIED;
        assertEquals(Arrays.asList(false, d.getCode(), d.getDesc()),
                Arrays.asList(r.isStatus(), r.getErrorCode(), r.getMessage()));
        RequestContext.get().setCurrUserId(7_000_099);
        // An unknown entity gives errorCode1, the expected code when the entity does not exist.
        assertEquals("errorCode1", api.findBusinessObjectTest("7000013", "wf_nosuchentity7", null).getErrorCode());
        // Naming specific fields does not get round the missing grant on bos_user.
        assertEquals(d.getCode(), api.findBusinessObjectTest("7000013", "bos_user", "phone").getErrorCode());
        grant(7_000_099, "bos_user");
        // Once access is granted, an unknown field gives an empty error code and a message that
        // names the field.
        r = api.findBusinessObjectTest("7000013", "bos_user", "nosuchfield7");
        assertEquals("", r.getErrorCode());
        assertTrue(r.getMessage().contains("nosuchfield7"));
    }

    @Test
    public void queryFromOtherTenant() throws Exception {
        conf(7_000_021, "t7e", "a7e");
        grant(7_000_098, T);
        String[] asked = new String[1];
        // Binding to port 0 lets the OS pick a free port, which is read back below to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { // the other tenant's open API
            // The client sends id, entityNumber and fields as a JSON body; the handler sets the
            // granted user itself before calling the API.
            Map<String, String> in = JSON.parseObject(ex.getRequestBody(), Map.class);
            asked[0] = ex.getRequestMethod() + " " + ex.getRequestURI();
            RequestContext.get().setCurrUserId(7_000_098);
            byte[] out = JSON.toJSONBytes(api.findBusinessObjectTest(in.get("id"), in.get("entityNumber"), in.get("fields")));
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        try {
            String reply = new DefaultCrossTenantBusinessObjectQuery().query("http://127.0.0.1:" + server.getAddress().getPort(),
                    "7000021", T, "targettenantaccountid");
            // The query client POSTs to this fixed open-API path under the given base URL.
            assertEquals("POST /kapi/v2/kdtest/wf/findBusinessObjectTest", asked[0]);
            // The reply's data field is itself a JSON string, so it is parsed a second time to
            // read the field.
            assertEquals("a7e", JSON.parseObject(JSON.parseObject(reply).getString("data")).getString("targettenantaccountid"));
        } finally {
            server.stop(0);
        }
    }
}
