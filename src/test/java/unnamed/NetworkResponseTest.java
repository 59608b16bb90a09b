/*
 * Tests a network response base class through a stub whose raw response gives status 200 and a
 * fixed content type, and hands out the given body streams in order, one per read. The first test
 * covers decoding with the charset named in the content type, falling back when the name is
 * missing or unknown, and caching the body bytes. The second checks four things: a failing stream
 * gives null, a JSON report is logged under network_sdk with a cut stack trace, a later read
 * succeeds, and nothing is logged while reporting is switched off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkResponseTest {

    static NetworkResponse<String> response(String contentType, InputStream... bodies) {
        NetworkResponse<String> r = new NetworkResponse<String>() {
            public String parseBody() { return readBodyString(); }
        };
        // The request only supplies the URL that the failure report includes.
        r.setRequest(() -> "http://127.0.0.1/api");
        // A one-element array lets the anonymous class advance the index, so each
        // getBodyInputStream call takes the next body.
        int[] reads = {0};
        r.setResponse(new RawResponse() {
            public long getContentLength() { return -1; }
            public int getStatusCode() { return 200; }
            public Map<String, List<String>> getHeaders() {
                return Collections.singletonMap("content-type", List.of(contentType));
            }
            // Every header lookup answers gzip, which then shows up as the encoding in the failure
            // report.
            public String getHeader(String key) { return "gzip"; }
            public InputStream getBodyInputStream() { return bodies[reads[0]++]; }
        });
        return r;
    }

    static InputStream of(String text, String charset) {
        return new ByteArrayInputStream(text.getBytes(Charset.forName(charset)));
    }

    @Test
    public void bodyIsReadOnceAndDecodedInTheHeadersCharset() {
        NetworkResponse<String> r = response("text/plain; charset=\"GBK\"", of("路线", "GBK"));
        r.loadBody();
        assertEquals("路线", r.getBody());
        // A successful read is cached, so both calls return the same array object.
        assertSame(r.readBodyBytes(), r.readBodyBytes());
        assertEquals("路线", response("application/json", of("路线", "UTF-8")).readBodyString());
        // An unknown charset name does not throw; the GBK bytes are decoded with the platform
        // default instead.
        assertEquals(new String("路线".getBytes(Charset.forName("GBK"))),
                response("text/plain;charset=no-such", of("路线", "GBK")).readBodyString());
    }

    @Test
    public void failingStreamIsReportedWithCutStackTrace() throws Exception {
        InputStream failing = new InputStream() {
            public int read() throws IOException { throw new IOException("reset by peer"); }
        };
        NetworkResponse<String> r = response("text/plain", failing, of("ok", "UTF-8"));
        ShadowLog.clear();
        assertNull(r.readBodyBytes());
        JSONObject report = new JSONObject(ShadowLog.getLogsForTag("network_sdk").get(0).msg);
        assertEquals("gzip", report.getString("encoding"));
        assertEquals("reset by peer", report.getString("message"));
        assertEquals("http://127.0.0.1/api", report.getString("requestUrl"));
        // Splitting the exception text gives maxStackTraceLines + 1 lines, so the trace is cut
        // short rather than logged whole.
        assertEquals(NetworkConfig.maxStackTraceLines + 1, report.getString("exception").split("\n").length);
        assertEquals("ok", r.readBodyString()); // a failed read is tried again

        // reportExceptions is a static switch, so it is restored in finally to keep reporting on
        // for other tests.
        NetworkConfig.reportExceptions = false;
        ShadowLog.clear();
        try {
            assertNull(response("text/plain", failing).readBodyBytes());
        } finally {
            NetworkConfig.reportExceptions = true;
        }
        assertTrue(ShadowLog.getLogsForTag("network_sdk").isEmpty());
    }
}
