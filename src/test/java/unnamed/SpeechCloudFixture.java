/*
 * Test helpers for the speech tests. pointAt writes a base URL into the APP_Cloud_Config store
 * under API_DOMAIN_KEY, so later cloud requests go there. scripted starts a loopback HttpServer on
 * a free port and points the config at it. call turns a callback-style request into a blocking
 * String result.
 */
package unnamed;

import com.sun.net.httpserver.HttpServer;
import com.valdevia.android.localstorage.api.interfaces.ILocalStorageService;
import com.valdevia.android.localstorage.api.namespace.SharePreferenceName;
import com.valdevia.android.multicloud.MultiCloudServiceImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Points the cloud config at 127.0.0.1 and serves scripted failure answers for the speech tests. */
final class SpeechCloudFixture {

    private SpeechCloudFixture() {
    }

    static void pointAt(String domain) {
        ServiceLocator.get(ILocalStorageService.class).get(SharePreferenceName.APP_Cloud_Config.toString())
                .putString(MultiCloudServiceImpl.API_DOMAIN_KEY, domain);
    }

    /** Answers each request with the next "status body" line, whatever the path. */
    static HttpServer scripted(String... answers) throws IOException {
        // The queue is shared with the server's handler thread, so a concurrent queue is used.
        ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>(java.util.Arrays.asList(answers));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Splits at the first space only: "200 {\"code\":1}" gives status 200 and that JSON
            // body, while "503" gives status 503 and no body. remove() throws once the script runs
            // out.
            String[] answer = queue.remove().split(" ", 2);
            byte[] body = answer.length > 1 ? answer[1].getBytes(StandardCharsets.UTF_8) : new byte[0];
            // A length of -1 tells HttpServer that the response has no body, which is used for a
            // bare status line.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        pointAt("http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    static String call(Consumer<AuthCallback> request) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        // The future completes with whatever the callback passes, including null, so a failed
        // request gives null here.
        request.accept(result::complete);
        // Throws TimeoutException if the callback never fires within 10 s.
        return result.get(10, TimeUnit.SECONDS);
    }
}
