// Stand-in for the cloud API that the speech code calls through the multicloud config (keys
// NLS_GET_TOKEN, TTS_GET_CREDENTIALS, SPEECH_GET_VERIFY, SPEECH_REQUEST_COUNT): a small HTTP server
// on 127.0.0.1 that issues tokens and STS credentials and counts requests per limit scene.
// Start it with: mvn -q compile exec:java -Dexec.mainClass=com.valdevia.cloud.SpeechCloudServer
// -Dexec.arguments=[port],[limit]
package com.valdevia.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SpeechCloudServer {

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> counts = new HashMap<>();
    private final int limit;
    private final long ttlSeconds;

    /**
     * limit: requests allowed per limit scene; ttlSeconds: lifetime of tokens and credentials.
     */
    public SpeechCloudServer(int port, int limit, long ttlSeconds) throws IOException {
        this.limit = limit;
        this.ttlSeconds = ttlSeconds;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The domain to give the app's cloud config setting.
     */
    public String getDomain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                reply = "";
            } else {
                JSONObject body = JSON.parseObject(readBody(exchange.getRequestBody()));
                JSONObject answer = answer(exchange.getRequestURI().getPath(), body != null ? body : new JSONObject());
                if (answer == null) {
                    status = 404;
                    reply = "";
                } else {
                    reply = answer.toString();
                }
            }
        } catch (JSONException e) {
            status = 400;
            reply = "";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject body) {
        long now = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        switch (path) {
            case "/ws/speech/nls_token":
                if (text(body, "_yy_eid").isEmpty()) {
                    return result(0, "missing _yy_eid", null);
                }
                data.put("token", newSecret());
                data.put("expireTime", now / 1000 + ttlSeconds);
                return result(1, "success", data);
            case "/ws/tts/sts_credentials":
                if (text(body, "_yy_eid").isEmpty()) {
                    return result(0, "missing _yy_eid", null);
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                data.put("stsAccessKeyId", "STS." + newSecret().substring(0, 16));
                data.put("stsAccessKeySecret", newSecret());
                data.put("stsToken", newSecret() + newSecret());
                data.put("expiration", format.format(new Date(now + ttlSeconds * 1000)));
                return result(1, "success", data);
            case "/ws/speech/request_count":
            case "/ws/speech/verify_config":
                String scene = text(body, "limitScene");
                if (scene.isEmpty()) {
                    return result(0, "missing limitScene", null);
                }
                int count;
                synchronized (counts) {
                    count = counts.getOrDefault(scene, 0);
                    if (path.endsWith("request_count")) {
                        counts.put(scene, ++count);
                    }
                }
                data.put("limitScene", scene);
                data.put("count", count);
                data.put("limit", limit);
                data.put("available", count < limit);
                return result(1, "success", data);
            default:
                return null;
        }
    }

    private static String text(JSONObject body, String key) {
        String value = body.getString(key);
        return value != null ? value : "";
    }

    private static JSONObject result(int code, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }

    private String newSecret() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int limit = args.length > 1 ? Integer.parseInt(args[1]) : 100;
        SpeechCloudServer server = new SpeechCloudServer(port, limit, 3600);
        server.start();
        System.out.println("speech cloud stand-in at " + server.getDomain());
    }
}
