/*
 * Tests SpeechAuthManager's four cloud requests against a local SpeechCloudServer started fresh
 * for each test. It covers the speech token, the STS credentials, the request count and the verify
 * config. SpeechCloudFixture.pointAt sends the app's cloud config to that server, and
 * SpeechCloudFixture.call turns each callback into a blocking result. The cache tests show three
 * things: a fetched value is cached encrypted; a second request reuses it; and a cached entry that
 * expires soon, or is not encrypted, is replaced by a fresh fetch. The failure test swaps in a
 * scripted server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static unnamed.SpeechCloudFixture.call;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.valdevia.cloud.SpeechCloudServer;

import java.time.Instant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeechAuthManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SpeechAuthManager auth = SpeechAuthManager.getInstance();
    private SpeechCloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        // A new server per test keeps tokens and counters from carrying over between tests; @After
        // stops it.
        cloud = new SpeechCloudServer(0, 2, 3600);
        cloud.start();
        SpeechCloudFixture.pointAt(cloud.getDomain());
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Cached credentials with 200 s left: under the five minutes that keep a cache valid. */
    private static String nearExpiry(String fields) {
        // For a clock at 1,000,000 s this gives an expireTime of 1,000,200 and the same instant as
        // an ISO string; fields must end in a comma because it is placed before expireTime.
        long soon = System.currentTimeMillis() / 1000 + 200;
        return "{" + fields + "\"expireTime\":" + soon + ",\"expiration\":\"" + Instant.ofEpochSecond(soon) + "\"}";
    }

    @Test
    public void tokenIsFetchedCachedAndRenewedNearExpiry() throws Exception {
        JSONObject params = new JSONObject(call(cb -> auth.getToken(app, cb)));
        String token = params.getString("token");
        assertEquals(AppConfig.getInstance().getAppKey(), params.getString("app_key"));
        assertEquals(FileUtils.getWorkspace(app), params.getString("workspace"));
        // The stored token is encrypted, so the raw token does not appear in it; decrypting it
        // with AppConfig gives back JSON holding the same token.
        assertFalse(auth.getSpeechToken().contains(token));
        assertEquals(token, new JSONObject(AppConfig.getInstance().decrypt(auth.getSpeechToken())).getString("token"));

        // A second request returns the cached token rather than a new one.
        assertEquals(token, new JSONObject(call(cb -> auth.getToken(app, cb))).getString("token"));

        // A cached token 200 s from expiry is replaced: the new one differs from both the cached
        // one and the first fetch.
        auth.saveSpeechToken(AppConfig.getInstance().encrypt(nearExpiry("\"token\":\"old\",")));
        String renewed = new JSONObject(call(cb -> auth.getToken(app, cb))).getString("token");
        assertNotEquals("old", renewed);
        assertNotEquals(token, renewed);

        // A cached entry that was stored without encryption is not used, and a new token is
        // fetched.
        auth.saveSpeechToken("{\"token\":\"plain\"}");
        assertNotEquals("plain", new JSONObject(call(cb -> auth.getToken(app, cb))).getString("token"));
    }

    @Test
    public void stsCredentialsAreFetchedCachedAndRenewedNearExpiry() throws Exception {
        JSONObject params = new JSONObject(call(cb -> auth.requestStsCredentials(app, cb)));
        String token = params.getString("sts_token");
        assertEquals("software_nls_tts_offline", params.getString("sdk_code"));
        assertFalse(params.getString("ak_id").isEmpty());
        assertFalse(auth.getTtsTicket().contains(token));

        assertEquals(token, new JSONObject(call(cb -> auth.requestStsCredentials(app, cb))).getString("sts_token"));

        // Field names of a cached STS ticket; the trailing comma lets nearExpiry append the expiry
        // fields.
        String old = "\"stsAccessKeyId\":\"a\",\"stsAccessKeySecret\":\"b\",\"stsToken\":\"old\",";
        auth.saveTtsTicket(AppConfig.getInstance().encrypt(nearExpiry(old)));
        String renewed = new JSONObject(call(cb -> auth.requestStsCredentials(app, cb))).getString("sts_token");
        assertNotEquals("old", renewed);
        assertNotEquals(token, renewed);

        // An unencrypted ticket is refetched like an unencrypted token.
        auth.saveTtsTicket("{" + old + "}");
        assertNotEquals("old", new JSONObject(call(cb -> auth.requestStsCredentials(app, cb))).getString("sts_token"));
    }

    @Test
    public void requestCountAndVerifyConfigGiveTheData() throws Exception {
        // With this server, the first count request returns 1 and verify is available; after a
        // second count request, verify reports it is not available.
        JSONObject count = new JSONObject(call(cb -> auth.fetchRequestCount(cb::onResult)));
        assertEquals(1, count.getInt("count"));
        assertEquals(true, new JSONObject(call(cb -> auth.fetchVerifyConfig(cb::onResult))).getBoolean("available"));
        call(cb -> auth.fetchRequestCount(cb::onResult));
        assertEquals(false, new JSONObject(call(cb -> auth.fetchVerifyConfig(cb::onResult))).getBoolean("available"));
    }

    @Test
    public void failedAnswersGiveNullAndCacheNothing() throws Exception {
        // The twelve answers are taken in order, one per call below. Tokens and STS each meet four
        // failures: code 0 with a message, an empty 200, a 500, and a body that is not JSON. Count
        // and verify meet code 2, a bare 503, and two bodies that are not JSON.
        HttpServer server = SpeechCloudFixture.scripted(
                "200 {\"code\":0,\"msg\":\"denied\"}", "200", "500 {\"code\":1,\"data\":\"x\"}", "200 busy",
                "200 {\"code\":0,\"msg\":\"denied\"}", "200", "500 {\"code\":1,\"data\":\"x\"}", "200 busy",
                "200 {\"code\":2}", "503", "200 busy", "200 busy");
        try {
            for (int i = 0; i < 4; i++) {
                assertNull(call(cb -> auth.getToken(app, cb)));
            }
            for (int i = 0; i < 4; i++) {
                assertNull(call(cb -> auth.requestStsCredentials(app, cb)));
            }
            assertNull(call(cb -> auth.fetchRequestCount(cb::onResult)));
            assertNull(call(cb -> auth.fetchVerifyConfig(cb::onResult)));
            assertNull(call(cb -> auth.fetchRequestCount(cb::onResult)));
            assertNull(call(cb -> auth.fetchVerifyConfig(cb::onResult)));
            // No failed answer leaves anything in either cache.
            assertEquals("", auth.getSpeechToken());
            assertEquals("", auth.getTtsTicket());
        } finally {
            server.stop(0);
        }
    }
}
