/*
 * Runs the network service from ServiceLocator against a local HttpServer on a free port. The
 * server's routes cover a normal 404, a GBK body, a file, a body cut short, and /ws/ paths that
 * record the request. The tests check fetch (signed common params, POST body or GET query, status
 * codes, charset, -1 when the server is gone), download (file written or error code with no file
 * left), and connectivity listeners.
 */
package com.valdevia.android.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.valdevia.android.localstorage.api.interfaces.ILocalStorageService;
import com.valdevia.android.localstorage.api.namespace.SharePreferenceName;
import com.valdevia.android.multicloud.MultiCloudServiceImpl;
import com.valdevia.android.multicloud.api.IMultiCloudService;
import com.valdevia.android.multicloud.api.bean.ApiRequestConfig;
import com.valdevia.android.network.api.IDownloadCallback;
import com.valdevia.android.network.api.INetworkService;
import com.valdevia.android.network.api.INetworkStateChangeListener;
import com.valdevia.android.network.api.NetworkType;
import com.valdevia.android.network.api.Result;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfig;
import unnamed.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {

    private static final byte[] FILE = "PAG file bytes".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    /**
     * Completed by the first /ws/ request of a test; later completes are ignored, so each test
     * checks only one recorded request.
     */
    private final CompletableFuture<String> received = new CompletableFuture<>();
    private String base;
    private INetworkService network;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base reads it back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] out;
            int code = 200;
            if (path.equals("/cut")) {
                // Declares 100000 bytes but sends 30000 and closes, so the client sees a truncated
                // body.
                exchange.sendResponseHeaders(200, 100000);
                exchange.getResponseBody().write(new byte[30000]);
                exchange.close();
                return;
            } else if (path.equals("/gbk")) {
                // The charset comes only from the Content-Type header, so a correct result shows
                // the service decodes by that header.
                exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=GBK");
                out = "路线规划".getBytes("GBK");
            } else if (path.equals("/file.pag")) {
                out = FILE;
            } else if (path.startsWith("/ws/")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // Records method, URI with any query, and body, separated by spaces, for the test
                // to split.
                received.complete(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
                out = "{\"code\":1,\"data\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                out = "missing".getBytes(StandardCharsets.UTF_8);
            }
            // The length is given up front, matching out exactly.
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        network = ServiceLocator.get(INetworkService.class);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Result fetch(JSONObject params) throws Exception {
        CompletableFuture<Result> result = new CompletableFuture<>();
        // The callback result goes into a future so the test blocks for at most 10 seconds.
        network.fetch(params.toString(), result::complete);
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void fetchSendsTheRequestWithCommonParamsToTheConfiguredDomain() throws Exception {
        // Storing the local base as the API domain makes the cloud config resolve NLS_GET_TOKEN to
        // this server.
        ServiceLocator.get(ILocalStorageService.class).get(SharePreferenceName.APP_Cloud_Config.toString())
                .putString(MultiCloudServiceImpl.API_DOMAIN_KEY, base);
        ApiRequestConfig api = ServiceLocator.get(IMultiCloudService.class).getApiRequestConfigByKey("NLS_GET_TOKEN");
        // The sign array names the params to fill in: device id, channel and timestamp.
        JSONObject params = new JSONObject().put("url", api.getDomain() + api.getPath()).put("method", "post")
                .put("body", new JSONObject().put("channel", "given"))
                .put("aosSign", new JSONObject().put("sign", new JSONArray().put("_yy_eid").put("channel").put("_yy_ts")));
        Result result = fetch(params);
        assertEquals(200, result.getStatusCode());
        assertEquals("ok", new JSONObject(result.getResponse()).getString("data"));

        // A limit of 3 keeps the body whole even if it contains spaces.
        String[] request = received.get(10, TimeUnit.SECONDS).split(" ", 3);
        assertEquals("POST", request[0]);
        assertEquals("/ws/speech/nls_token", request[1]);
        JSONObject body = new JSONObject(request[2]);
        assertEquals(AppConfig.getInstance().getDeviceId(), body.getString("_yy_eid"));
        assertEquals("the body's own value stays", "given", body.getString("channel"));
        // _yy_ts is in seconds, so it must be within 60 of the current time divided by 1000.
        assertTrue(Math.abs(body.getLong("_yy_ts") - System.currentTimeMillis() / 1000) < 60);

        Result missing = fetch(new JSONObject().put("url", base + "/nothing"));
        // A 404 still comes back as a result with its status and body, not as a failure.
        assertEquals(404, missing.getStatusCode());
        assertEquals("missing", missing.getResponse());
        assertEquals("路线规划", fetch(new JSONObject().put("url", base + "/gbk")).getResponse());
        server.stop(0);
        // With the server stopped the connection fails, and the status code is -1.
        assertEquals(-1, fetch(new JSONObject().put("url", base + "/ws/x")).getStatusCode());
    }

    @Test
    public void getPutsParamsInTheQuery() throws Exception {
        fetch(new JSONObject().put("url", base + "/ws/q").put("body", new JSONObject().put("a", "b c"))
                .put("aosSign", new JSONObject().put("sign", new JSONArray().put("channel"))));
        String request = received.get(10, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("GET /ws/q?"));
        // The body has no channel, so the signing fills in its own value, official.
        assertTrue(request, request.contains("a=b%20c") && request.contains("channel=official"));
    }

    private String download(String url, File file) throws Exception {
        CompletableFuture<String> done = new CompletableFuture<>();
        network.download(new JSONObject().put("url", url).put("file_path", file.getPath()).toString(),
                new IDownloadCallback() {
                    // Progress and start are ignored; only onFinish or onError completes the
                    // future.
                    @Override public void onProgressUpdate(long newProgress, long maxProgress) {}

                    @Override public void onStart(long length, Map<String, List<String>> headers, int status) {}

                    @Override public void onFinish(Result result) {
                        done.complete("finish " + result.getResponse());
                    }

                    @Override public void onError(int errorCode, int errorMessage) {
                        done.complete("error " + errorCode);
                    }
                });
        return done.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void downloadWritesTheFileOrReportsTheError() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File file = new File(dir, "pag/a.pag");
        // The pag subfolder does not exist beforehand, and the finish result is the file's
        // absolute path.
        assertEquals("finish " + file.getAbsolutePath(), download(base + "/file.pag", file));
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));

        File absent = new File(dir, "pag/b.pag");
        // A 404 is reported with the HTTP status as the error code, and no file is created.
        assertEquals("error 404", download(base + "/nothing", absent));
        assertFalse(absent.exists());

        File cut = new File(dir, "pag/c.pag");
        // The truncated body reports -1, and the partial file is not left behind.
        assertEquals("error -1", download(base + "/cut", cut));
        assertFalse(cut.exists());
    }

    @Test
    public void listenersHearNetworkChangesUntilRemoved() {
        List<NetworkType> heard = new ArrayList<>();
        INetworkStateChangeListener listener = heard::add;
        network.addNetworkChangeListener(listener);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the service reports NONE on the broadcast.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        network.removeNetworkChangeListener(listener);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Exactly one NONE: the broadcast after removal was not heard.
        assertEquals(List.of(NetworkType.NONE), heard);
    }
}
