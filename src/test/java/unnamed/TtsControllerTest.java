/*
 * Robolectric tests for TtsController against a local SpeechCloudServer. Each controller is built
 * after a config is saved, because the constructor reads the stored config to choose AliTtsManager
 * or XfTtsManager and to set maxRetry. The events list records play starts, play ends and
 * navigation callbacks, so the expected lists fix their order. setOnline changes the shadow
 * network and broadcasts the change, which drives retries. idleFor and runUntil advance the main
 * looper to move playback and initialisation forward.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.valdevia.android.localstorage.api.interfaces.ILocalStorageService;
import com.valdevia.android.localstorage.api.namespace.SharePreferenceName;
import com.valdevia.android.tts.api.inter.ITtsManager;
import com.valdevia.android.tts.api.inter.ITtsPlayListener;
import com.valdevia.cloud.SpeechCloudServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TtsControllerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    /**
     * The default active network, kept so that setOnline can restore it after going offline.
     */
    private final NetworkInfo online = cm.getActiveNetworkInfo();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private final ITtsPlayListener listener = new ITtsPlayListener() {
        @Override public void onPlayStart(String text) {
            events.add("start " + text);
        }

        @Override public void onPlayEnd(String text, boolean completed) {
            events.add("end " + text + " " + completed);
        }
    };
    private SpeechCloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new SpeechCloudServer(0, 100, 3600);
        cloud.start();
        SpeechCloudFixture.pointAt(cloud.getDomain());
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Saves the config first because the constructor reads it; the navi callback records its
     * message id and completion flag.
     */
    private TtsController controller(String storedConfig) {
        TtsController.saveTtsConfig(storedConfig);
        TtsController tts = new TtsController(() -> activity, (msgId, done) -> events.add("navi " + msgId + " " + done));
        tts.addPlayListener(listener);
        return tts;
    }

    private void setOnline(boolean on) {
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
        // The broadcast lets receivers registered by the controller see the change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void idleFor(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each loop advances the main looper by 100 ms and sleeps 5 ms of real time, so background
     * requests can finish; it fails after 10 s of real time.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(100);
            Thread.sleep(5);
        }
    }

    @Test
    public void storedConfigPicksTheCloudEngineWhichSpeaksWithCredentials() throws Exception {
        TtsController tts = controller("{\"engine\":\"aliYun\"}");
        assertTrue(tts.ttsManager instanceof AliTtsManager);
        // Without a maxRetry in the config, the budget is 3.
        assertEquals(3, tts.maxRetry);
        tts.initTts();
        runUntil(tts::isAliReady);
        tts.playSound("hello");
        tts.playNaviSound("turn left", "m1");
        assertTrue(tts.isPlaying());
        idleFor(5000);
        assertFalse(tts.isPlaying());
        // The two sounds play one after the other, and the navi callback for m1 comes after its
        // sound ends.
        assertEquals(List.of("start hello", "end hello true", "start turn left", "end turn left true", "navi m1 true"), events);

        // Only xiaoyun is accepted here; a successful setVoice is persisted, as loadSettings then
        // shows.
        assertEquals(ITtsManager.CODE_SUCCESS, tts.setVoice("xiaoyun"));
        assertNotEquals(ITtsManager.CODE_SUCCESS, tts.setVoice("xiaoyan"));
        tts.loadSettings();
        assertEquals("xiaoyun", tts.voiceName);
        assertEquals("the STS ticket cached for the engine", SpeechAuthManager.getInstance().getTtsTicket(), tts.ticket);
        assertNotEquals("", tts.ticket);
    }

    @Test
    public void failedInitRetriesWhenTheNetworkReturnsThenFallsBackKeepingListeners() throws Exception {
        setOnline(false);
        // maxRetry 2 matches the two denied answers scripted below.
        TtsController tts = controller("{\"engine\":\"aliYun\",\"maxRetry\":2}");
        String denied = "200 {\"code\":0,\"msg\":\"denied\"}";
        HttpServer server = SpeechCloudFixture.scripted(denied, denied);
        try {
            tts.initTts();
            assertNotNull("network listener registered", tts.networkListener);
            assertFalse(tts.isUsable());
            idleFor(10000);
            // The offline retry waits for a network without using up the budget.
            assertTrue(tts.retryPending.get() && tts.isUsable());
            assertEquals(0, tts.retryCount);
            assertTrue(tts.ttsManager instanceof AliTtsManager);

            // Back online, each retry takes a denied answer; after two, the controller falls back
            // to XfTtsManager.
            setOnline(true);
            runUntil(() -> tts.ttsManager instanceof XfTtsManager);
        } finally {
            server.stop(0);
        }
        assertEquals(2, tts.retryCount);
        assertFalse(tts.retryPending.get() || tts.isAliReady());
        // The play listener added before the fallback is carried over to the new manager.
        assertTrue(tts.ttsManager.getAllPlayListener().contains(listener));
        // Runs the main-looper work queued by the fallback before playing.
        idleFor(0);
        tts.playSound("ok");
        idleFor(5000);
        assertEquals(List.of("start ok", "end ok true"), events);
    }

    @Test
    public void noRetryBudgetFallsBackAtOnceAndBadConfigKeepsDefaults() {
        setOnline(false);
        TtsController.saveTtsConfig("{\"engine\":\"aliYun\",\"maxRetry\":0}");
        TtsController tts = new TtsController(() -> activity, null);
        tts.initTts();
        // A budget of 0 skips retrying and switches to XfTtsManager during initTts; no listeners
        // exist because none were added.
        assertTrue(tts.ttsManager instanceof XfTtsManager);
        assertTrue(tts.isUsable());
        assertTrue(tts.ttsManager.getAllPlayListener().isEmpty());

        TtsController.saveTtsConfig("{not json");
        // After the unparsable save, the next controller's maxRetry is 0, the value of the config
        // saved just before it.
        assertEquals(0, new TtsController(() -> activity, null).maxRetry);
        // An entry whose tts value is a string rather than an object gives a default controller:
        // maxRetry 3 on XfTtsManager.
        ServiceLocator.get(ILocalStorageService.class).get(SharePreferenceName.APP_Cloud_Config.toString())
                .putString("ajx_cloud_nativeDepend", "{\"tts\":\"engine aliYun\"}");
        TtsController defaults = new TtsController(() -> activity, null);
        assertEquals(3, defaults.maxRetry);
        assertTrue(defaults.ttsManager instanceof XfTtsManager);
    }

    @Test
    public void settingsRoundTripAndAnEmptyConfigKeepsTheStoredOne() {
        // With nothing persisted, loadSettings gives an empty config, the voice "aijia" and an
        // empty ticket.
        TtsController tts = controller("");
        tts.loadSettings();
        assertEquals("", tts.ttsConfig);
        assertEquals("aijia", tts.voiceName);
        assertEquals("", tts.ticket);

        tts.ttsConfig = "{\"engine\":\"aliYun\",\"maxRetry\":5}";
        tts.voiceName = "aicheng";
        tts.ticket = "sealed";
        tts.persistSettings();
        // Saving an empty config does not replace the persisted one, so the next constructor reads
        // maxRetry 5 and the aliYun engine from it.
        TtsController next = controller("");
        assertEquals(5, next.maxRetry);
        assertTrue(next.ttsManager instanceof AliTtsManager);
        next.loadSettings();
        assertEquals(tts.ttsConfig, next.ttsConfig);
        assertEquals("aicheng", next.voiceName);
        assertEquals("sealed", next.ticket);
        // Persisting an empty ttsConfig also keeps the stored one.
        next.ttsConfig = "";
        next.persistSettings();
        next.loadSettings();
        assertEquals(tts.ttsConfig, next.ttsConfig);
    }

    @Test
    public void interruptsCutInAndClearDropsWaitingNaviSounds() {
        TtsController tts = controller("");
        // Before initTts, setVoice reports ERROR_NOT_READY.
        assertEquals(ITtsManager.ERROR_NOT_READY, tts.setVoice("xiaofeng"));
        tts.initTts();
        idleFor(0);
        assertEquals(ITtsManager.CODE_SUCCESS, tts.setVoice("xiaofeng"));
        assertNotEquals(ITtsManager.CODE_SUCCESS, tts.setVoice("aijia"));

        tts.playSound("abcd");
        tts.playNaviSound("ef", "m1");
        idleFor(10);
        // INTERRUPT_DROP returns the text unchanged, while INTERRUPT_REPLAY adds the current sound
        // after it, as "stop abcd" in the events shows.
        assertEquals("stop", tts.getInterruptTts("stop", ITtsManager.INTERRUPT_DROP));
        tts.addInterruptPlay(tts.getInterruptTts("stop", ITtsManager.INTERRUPT_REPLAY));
        idleFor(10);
        // The clear ends the playing interrupt with completed false and reports the waiting navi
        // sound m1 as not done, so "ef" never starts.
        tts.clearQueue();
        idleFor(5000);
        assertEquals(List.of("start abcd", "end abcd false", "start stop abcd", "navi m1 false", "end stop abcd false"), events);
        assertFalse(tts.isPlaying());
    }
}
