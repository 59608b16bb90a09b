/*
 * Tests a singleton that holds the state of one face verification. That state covers the protocol
 * and its client config, the config JSON with an added guard token, error codes and messages,
 * listeners, and the app context. Each test clears the static instance first and installs a
 * callback that records results as code:msg, marking any that arrive off the main thread.
 * setProtocol also writes two static fields in other libraries, and the tests read those back
 * directly. reset clears per-verification state such as the callback, certify id, extras and start
 * time, but keeps the config JSON, the business type and the app context.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alipay.zoloz.toyger.SgomInfoManager;
import com.alipay.zoloz.toyger.blob.FaceDataFrameInfo;
import com.dtf.face.config.Protocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyConfigTest {
    private final List<String> results = new ArrayList<>();
    private FaceVerifyConfig config;

    @Before
    public void setUp() {
        // Clearing the static field makes getInstance build a fresh object, so state does not
        // carry over between tests.
        FaceVerifyConfig.instance = null;
        config = FaceVerifyConfig.getInstance();
        // A result delivered on any thread but main gets the off-main suffix, which no assertion
        // expects, so every result checked must arrive on the main thread.
        config.setVerifyCallback((code, msg) -> results.add(code + ":" + msg
                + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main")));
    }

    /**
     * Wraps a client config fragment in a protocol whose own token is pt, so falling back to it
     * can be told apart from the client token.
     */
    private static Protocol protocol(String clientConfig) {
        return JSON.parseObject("{\"protocolContent\":{\"token\":\"pt\",\"androidClientConfig\":"
                + clientConfig + "}}", Protocol.class);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void verificationRunsWithTheAppsContext() {
        config.setCertifyId("cid-1");
        config.setConfigJson("{\"scene\":\"login\"}");
        config.setProtocol(protocol("{\"token\":\"ct\",\"simpleFlags\":{\"enable\":false},"
                + "\"sceneEnv\":{\"sysTime\":\"1700000000000\"},\"coll\":{\"captureFrameLimit\":5},"
                + "\"algorithm\":{\"liveness_combination\":[\"NearFarLiveness\"]}}"));
        // The client token ct takes precedence over the protocol token pt for the frame info
        // cache.
        assertEquals("ct", FaceDataFrameInfo.info_cache);
        assertFalse(SgomInfoManager.simpleFlagsDetect);
        // The expiry is sysTime in seconds plus 900: 1700000000000 ms gives 1700000000 + 900.
        assertEquals(1700000900L, config.getOssExpireTime());
        assertTrue(config.isNearFarLiveness());
        // With near-far liveness the frame limit is 10, even though captureFrameLimit says 5.
        assertEquals(10, config.getFrameLimit());
        String token = JSON.parseObject(config.getConfigJson()).getString("guardToken");
        // The guard token added to the config JSON is 64 characters long, and the caller's own
        // keys, such as scene, are kept.
        assertEquals(64, token.length());
        assertEquals("login", JSON.parseObject(config.getConfigJson()).getString("scene"));

        // The program's start hands the app context over; falling back to it is reported.
        assertSame(app(), config.ensureAppContext());
        // Only the part after the bar is used as the code, so this gives the same message as Z1040
        // alone.
        assertEquals("认证已中止（Z1040)", config.getErrorReason("VerifyError|Z1040"));
        config.reportError("Z1040", "end");
        // Z1045 comes first, with a null message, because it was reported while falling back to
        // the app context.
        assertEquals(Arrays.asList("Z1045:null", "Z1040:end"), results);
    }

    @Test
    public void protocolSetsFrameTokenAndSimpleFlags() {
        // An empty client token falls back to the protocol token pt.
        config.setProtocol(protocol("{\"token\":\"\",\"simpleFlags\":{\"enable\":true}}"));
        assertEquals("pt", FaceDataFrameInfo.info_cache);
        assertTrue(SgomInfoManager.simpleFlagsDetect);
        config.setProtocol(protocol("{\"simpleFlags\":{\"enable\":false}}"));
        assertFalse(SgomInfoManager.simpleFlagsDetect);
        // simpleFlags without an enable key counts as enabled.
        config.setProtocol(protocol("{\"simpleFlags\":{}}"));
        assertTrue(SgomInfoManager.simpleFlagsDetect);

        FaceDataFrameInfo.info_cache = "kept";
        SgomInfoManager.simpleFlagsDetect = false;
        // A protocol with no client config leaves the frame token alone but still turns
        // simple-flags detection on.
        config.setProtocol(new Protocol());
        assertEquals("kept", FaceDataFrameInfo.info_cache);
        assertTrue(SgomInfoManager.simpleFlagsDetect);
    }

    @Test
    public void ossExpireTimeIsCachedPerProtocol() {
        config.setProtocol(protocol("{\"sceneEnv\":{\"sysTime\":\"0\"}}"));
        // A sysTime of 0 gives -1 rather than 900.
        assertEquals(-1, config.getOssExpireTime());
        config.getClientConfig().sceneEnv.sysTime = "2000";
        // sysTime is read from the live client config while no value is cached, so 2000 ms gives 2
        // + 900 = 902.
        assertEquals(902, config.getOssExpireTime());
        config.getClientConfig().sceneEnv.sysTime = "5000";
        // Once computed, the value is cached, so the change to 5000 is ignored until a new
        // protocol is set.
        assertEquals(902, config.getOssExpireTime());
        config.setProtocol(protocol("{\"sceneEnv\":{\"sysTime\":\"soon\"}}"));
        // A sysTime that is not numeric also gives -1.
        assertEquals(-1, config.getOssExpireTime());
    }

    @Test
    public void livenessFrameLimitAndSuitableTypeFollowTheConfig() {
        assertFalse(config.isNearFarLiveness());
        assertEquals(-1, config.livenessMode);
        // With no protocol set, the frame limit defaults to 30.
        assertEquals(30, config.getFrameLimit());
        config.setSuitableType("3");
        // Before any protocol is set, 3 is not kept and the type reads 0; after the Blink protocol
        // it is kept.
        assertEquals("0", config.getSuitableType());

        config.setProtocol(protocol("{\"algorithm\":{\"liveness_combination\":[\"Blink\"]},"
                + "\"coll\":{\"captureFrameLimit\":40}}"));
        assertFalse(config.isNearFarLiveness());
        // A liveness combination without NearFarLiveness gives mode 0, and reset returns the mode
        // to -1.
        assertEquals(0, config.livenessMode);
        assertEquals(40, config.getFrameLimit());
        assertEquals("0", config.getSuitableType());
        config.setSuitableType("3");
        assertEquals("3", config.getSuitableType());
        config.reset();
        assertEquals(-1, config.livenessMode);

        config.setProtocol(protocol("{\"coll\":{\"captureFrameLimit\":0}}"));
        // A captureFrameLimit of 0 falls back to the default of 30.
        assertEquals(30, config.getFrameLimit());
    }

    @Test
    public void configJsonKeepsUnparsableTextAndTheLastToken() {
        config.setCertifyId("cid-2");
        // Text that is not JSON is stored unchanged, yet a guard token is still generated.
        config.setConfigJson("not json");
        assertEquals("not json", config.getConfigJson());
        String token = config.guardToken;
        assertNotNull(token);
        // With an empty certify id, the next config JSON carries the last token instead of a new
        // one.
        config.setCertifyId("");
        config.setConfigJson("{}");
        assertEquals(token, JSON.parseObject(config.getConfigJson()).getString("guardToken"));
    }

    @Test
    public void errorReasonPrefersExtraDataThenTheAsset() {
        // Without an app context the lookup finds nothing, even for Z1040.
        assertNull(config.getErrorReason("Z1040"));
        config.setAppContext(app());
        assertEquals("应用上下文缺失（Z1045)", config.getErrorReason("Z1045"));
        // An unknown code gives null even once a context is set.
        assertNull(config.getErrorReason("Z9999"));
        config.putExtraData("Z1040", "custom");
        // An extra-data entry for the code takes precedence over the built-in message.
        assertEquals("custom", config.getErrorReason("VerifyError|Z1040"));
    }

    @Test
    public void resultsReachTheMainThreadAndZ1040ReleasesListeners() throws Exception {
        config.setAppContext(app());
        Thread worker = new Thread(() -> config.reportError("Z1001", "m"));
        worker.start();
        worker.join();
        // A report from a worker thread is posted to the main looper, so nothing arrives until the
        // looper is idled.
        assertTrue(results.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Z1001:m"), results);

        worker = new Thread(() -> config.reportError("Z1002", "m"));
        worker.start();
        worker.join();
        // reset runs before the posted result is delivered, and since reset clears the callback,
        // the count stays at one.
        config.reset();
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());

        config.setVerifyCallback((code, msg) -> results.add(code));
        config.setUiListener(new DefaultUiListener());
        config.setFlowChecker((context, tid, key, params) -> true);
        // Reporting Z1040 clears the custom UI listener and makes proceedToNextFlow return false,
        // even though the installed checker returns true.
        config.reportError("Z1040", null);
        assertNull(config.getCustomUiListener());
        assertFalse(config.proceedToNextFlow(app(), "t", "k", null));
        // This callback records only the code, so the entry is Z1040 with no message.
        assertEquals("Z1040", results.get(1));
    }

    @Test
    public void missingAppContextIsReportedOnce() {
        // With the shared holder emptied, there is no context to fall back to.
        ContextHolder.getInstance().setAppContext(null);
        assertNull(config.ensureAppContext());
        assertNull(config.ensureAppContext());
        config.reset();
        config.setVerifyCallback((code, msg) -> results.add(code));
        // Even after reset and a new callback, the missing context is not reported again, so only
        // the first report, in code:msg form, is recorded.
        assertNull(config.ensureAppContext());
        assertEquals(Arrays.asList("Z1045:null"), results);
    }

    @Test
    public void resetClearsOnlyThePerVerificationState() {
        config.setProtocol(protocol("{\"upload\":{\"encryptionDegrade\":true}}"));
        // Loads the flag from encryptionDegrade; after reset, encryption reads as enabled whatever
        // was loaded.
        config.loadEncryptionFlag();
        config.setConfigJson("{}");
        config.setBizType("biz");
        config.setCertifyId("cid");
        config.setFallbackEnabled(true);
        config.putExtraData("k", "v");
        // The session id is read before reset so the assertion below can show that reset issues a
        // new one.
        String session = config.getSessionId();
        // A start time of 5 is set once here, and reset sets it back to 0.
        config.setStartTimeOnce(5);
        config.setAppContext(app());
        config.reset();

        assertNull(config.verifyCallback);
        assertEquals("", config.getCertifyId());
        assertNull(config.getExtraData("k"));
        assertEquals(0, config.getStartTime());
        assertTrue(config.isEncryptionEnabled());
        assertFalse(config.isFallbackEnabled());
        assertFalse(session.equals(config.getSessionId()));
        assertNotNull(config.getClientConfig());
        assertEquals("{}", config.configJson);
        assertEquals("biz", config.getBizType());
        assertSame(app(), config.appContext);
    }
}
