// Stand-in for the host platform's HTTP client: real HTTP with the JDK, JSON bodies.
package kd.bos.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class HttpClientUtils {
    public static String get(String url) throws IOException {
        return send("GET", url, null, null, 10000, 10000);
    }

    public static String post(String url, Map<String, String> header, Map<String, Object> body, int connectTimeout,
            int readTimeout) throws IOException {
        return send("POST", url, header, body, connectTimeout, readTimeout);
    }

    public static String postAppJson(String url, Map<String, String> header, Map<String, Object> body,
            int connectTimeout, int readTimeout) throws IOException {
        return send("POST", url, header, body, connectTimeout, readTimeout);
    }

    private static String send(String method, String url, Map<String, String> header, Map<String, Object> body,
            int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method);
        con.setConnectTimeout(connectTimeout);
        con.setReadTimeout(readTimeout);
        con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        if (header != null) {
            header.forEach(con::setRequestProperty);
        }
        if (body != null) {
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
            }
        }
        if (con.getResponseCode() >= 400) {
            throw new IOException("HTTP " + con.getResponseCode() + " from " + url);
        }
        try (InputStream in = con.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
