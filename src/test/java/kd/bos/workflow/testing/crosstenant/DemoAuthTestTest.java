/*
 * These tests cover the third-party app authentication plugin against a local HTTPS server that
 * plays the other tenant. trust creates a self-signed EC key pair with keytool in a temporary
 * PKCS12 store, uses it both as the server key and as the only trusted certificate, and installs
 * that context as the default for HttpsURLConnection. Each call to tenant clears ASKED and records
 * "URI body" for every request; a request with a body gets a token reply, and one with an empty
 * body gets the given user info. Servlet requests are dynamic proxies whose getParameter reads
 * from a map.
 */
package kd.bos.workflow.testing.crosstenant;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;

import javax.net.ssl.*;
import javax.servlet.http.HttpServletRequest;

import org.junit.*;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.*;

import kd.bos.dc.api.model.Account;
import kd.bos.login.thirdauth.app.*;
import kd.bos.workflow.testing.crosstenant.thirdauth.app.DemoAuthTest;

public class DemoAuthTestTest {
    private static SSLContext ssl;
    /**
     * Static because the handler in the static tenant method appends to it; it is shared across
     * tests and cleared each time a server starts.
     */
    private static final List<String> ASKED = new ArrayList<>();
    private final DemoAuthTest plugin = new DemoAuthTest();
    private final HttpServletRequest req = request(Collections.singletonMap("code", "c7"));

    @BeforeClass
    public static void trust() throws Exception {
        String store = Files.createTempDirectory("tls7").resolve("k.p12").toString();
        char[] pw = "secret7".toCharArray();
        // keytool must exit with 0; its store password matches pw, which is used below to load the
        // store and its key.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
                "-dname", "CN=tenant.example", "-ext", "SAN=dns:tenant.example", "-keystore", store,
                "-storepass", "secret7").inheritIO().start().waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, pw);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        // The trust manager uses the same store, so this self-signed certificate is the only one
        // trusted.
        tmf.init(keys);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // This default applies JVM-wide, to every HttpsURLConnection created afterwards.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    private static HttpsServer tenant(String userInfo) throws Exception {
        ASKED.clear();
        // A fixed port on the loopback interface, so only one such server can run at a time and it
        // must be stopped in finally.
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 1026), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", ex -> {
            String body = new String(ByteStreams.toByteArray(ex.getRequestBody()), "UTF-8");
            ASKED.add(ex.getRequestURI() + " " + body);
            // The login call posts a body and gets the token reply; the user-info call has an
            // empty body and gets userInfo.
            byte[] out = (body.isEmpty() ? userInfo : "{\"data\":{\"access_token\":\"tok7\"}}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        s.start();
        return s;
    }

    private static HttpServletRequest request(Map<String, String> params) {
        return (HttpServletRequest) Proxy.newProxyInstance(DemoAuthTestTest.class.getClassLoader(),
                new Class[] {HttpServletRequest.class},
                (proxy, m, args) -> "getParameter".equals(m.getName()) ? params.get(args[0]) : params);
    }

    @Test
    public void mobileLogin() throws Exception {
        // isNeedHandle is true only when a code parameter is present.
        assertTrue(plugin.isNeedHandle(req, new Account()));
        assertFalse(plugin.isNeedHandle(request(Collections.emptyMap()), new Account()));
        HttpsServer s = tenant("{\"data\":{\"mobile\":\"13700000007\"}}");
        try {
            AppAuthResult r = plugin.appAuthtication(req, new Account());
            assertEquals(Arrays.asList(true, UserType.MOBILE_PHONE, "13700000007"),
                    Arrays.asList(r.isSucceed(), r.getUserType(), r.getUserFlag()));
            // The first request is the login carrying appId third_sys_test; the second is
            // getUserInfo with the code and token in its query string.
            assertTrue(ASKED.get(0).matches("/bos_baseline_c_01/api/login.do \\{.*\"appId\":\"third_sys_test\".*"));
            assertEquals("/bos_baseline_c_01/kapi/v2/secm/authen/getUserInfo?code=c7&access_token=tok7&accountId=YOUR_ACCOUNT_ID ",
                    ASKED.get(1));
        } finally {
            s.stop(0);
        }
    }

    @Test
    public void loginFails() throws Exception {
        // With no server listening, authentication reports failure rather than throwing.
        assertFalse(plugin.appAuthtication(req, new Account()).isSucceed());
        HttpsServer s = tenant("{\"errcode\":\"7\"}");
        try {
            assertFalse(plugin.appAuthtication(req, new Account()).isSucceed());
            // An errcode reply still costs both requests, login and user info, before failing.
            assertEquals(2, ASKED.size());
            // The & and = in the code are percent-encoded, so they cannot add query parameters;
            // index 3 is the user-info request of this third call.
            plugin.appAuthtication(request(Collections.singletonMap("code", "c7&accountId=other")), new Account());
            assertTrue(ASKED.get(3), ASKED.get(3).contains("?code=c7%26accountId%3Dother&access_token=tok7&accountId=YOUR_ACCOUNT_ID "));
        } finally {
            s.stop(0);
        }
    }
}
