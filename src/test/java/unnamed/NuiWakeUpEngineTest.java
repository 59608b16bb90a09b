/*
 * Runs a wake-word engine singleton against a local speech cloud server and feeds it synthetic
 * microphone audio. The audio is silence, or a loud tone in each sample's high byte while speaking
 * is set. Engine events arrive as JSON strings in one queue and audio open and close states in
 * another. next() waits for events while running main-looper work. The tests cover init,
 * detection, stopping and cancelling, release and re-init, release racing the native init, and
 * init failures for missing storage, no quota and a refused ticket, each with its own result code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.mit.nui.Constants.AudioState;
import com.sun.net.httpserver.HttpServer;
import com.valdevia.cloud.SpeechCloudServer;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NuiWakeUpEngineTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The engine is a singleton, so tearDown releases it to keep its state from crossing into
     * other tests.
     */
    private final NuiWakeUpEngine engine = NuiWakeUpEngine.getInstance();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<AudioState> audio = new LinkedBlockingQueue<>();
    private final ResultSink sink = events::add;
    private volatile boolean speaking;
    private SpeechCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are passed as they stand. The server built later with 0 as its middle
        // argument makes init fail with 100, while this one lets init succeed.
        cloud = new SpeechCloudServer(0, 5, 3600);
        cloud.start();
        SpeechCloudFixture.pointAt(cloud.getDomain());
        engine.bind(app, new AudioDataListener() {
            @Override
            public int onAudioData(byte[] buffer, int len) {
                // Every byte starts at zero; while speaking, the odd bytes, which are the high
                // halves of the 16-bit samples, are set to 0x20.
                Arrays.fill(buffer, 0, len, (byte) 0);
                for (int i = 1; speaking && i < len; i += 2) {
                    buffer[i] = 0x20; // a loud sample, little-endian
                }
                LockSupport.parkNanos(5_000_000); // a microphone's pace
                return len;
            }

            @Override
            public void onAudioStateChanged(AudioState state) {
                audio.add(state);
            }
        });
    }

    @After
    public void tearDown() {
        engine.release();
        cloud.stop();
    }

    private static KwsConfig word(String wakeWord) {
        KwsConfig config = new KwsConfig();
        config.wakeWord = wakeWord;
        return config;
    }

    /** The next event from the engine, running main-thread work while it waits. */
    private JSONObject next(String name) throws Exception {
        // Waits up to ten seconds in 10 ms polls and idles the main looper between them, so any
        // work the engine has posted there gets to run.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(10, TimeUnit.MILLISECONDS);
            if (event != null) {
                JSONObject json = new JSONObject(event);
                // The first event to arrive must be the named one; any other event fails the test
                // rather than being skipped.
                assertEquals(name, json.getString("event"));
                return json;
            }
        }
        fail("no " + name);
        return null;
    }

    private void assertAudio(AudioState state) throws InterruptedException {
        assertEquals(state, audio.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void wakeWordReachesTheSinkAndTheEngineStopsAndStartsAgain() throws Exception {
        engine.attach(word("xiao wei"), sink);
        assertEquals(0, next("EVENT_INIT").getInt("resultCode"));
        assertTrue(engine.isReady());
        // Init is expected to leave a non-empty keyword model file in the model directory.
        assertTrue(new File(FileUtils.getModelDir(app), "ali_kws.bin").length() > 0);
        assertAudio(AudioState.STATE_OPEN);
        // Once the microphone is open, loud audio leads to the configured wake word being
        // reported, after which the audio closes.
        speaking = true;
        assertEquals("xiao wei", next("EVENT_WUW_TRUSTED").getString("result"));
        assertAudio(AudioState.STATE_CLOSE);

        speaking = false;
        // Attaching again reopens audio without a new init event. stopDialog and cancelDialog each
        // return 0 and close it.
        engine.attach(word("xiao wei"), sink);
        assertAudio(AudioState.STATE_OPEN);
        assertEquals(0, engine.stopDialog());
        assertAudio(AudioState.STATE_CLOSE);
        engine.attach(word("xiao wei"), sink);
        assertAudio(AudioState.STATE_OPEN);
        assertEquals(0, engine.cancelDialog());
        assertAudio(AudioState.STATE_CLOSE);

        // After release the engine is not ready, and both dialog calls return -1 until a new
        // attach initialises it again, here with another wake word.
        engine.release();
        assertFalse(engine.isReady());
        assertEquals(-1, engine.stopDialog());
        assertEquals(-1, engine.cancelDialog());
        engine.attach(word("ni hao"), sink);
        assertEquals(0, next("EVENT_INIT").getInt("resultCode"));
        speaking = true;
        assertEquals("ni hao", next("EVENT_WUW_TRUSTED").getString("result"));
    }

    @Test
    public void releaseWhileTheNativeInitRunsLeavesNoEngine() throws Exception {
        // Holding the engine's lock while init is blocked on it lets release run first. When the
        // lock is dropped, init must find the engine released and open no audio.
        synchronized (engine) {
            engine.attach(word("xiao wei"), sink);
            // the native init, once it has a ticket, waits here to publish its engine
            for (long end = System.currentTimeMillis() + 10000; !initWaitsForEngine(); ) {
                assertTrue(System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
            }
            engine.release();
        }
        // No audio opens within a second and stopDialog still returns -1, so the late init left no
        // running engine.
        assertNull(audio.poll(1, TimeUnit.SECONDS));
        assertEquals(-1, engine.stopDialog());
    }

    /**
     * Scans every thread's stack for a thread in the BLOCKED state inside a method named initNui,
     * meaning init is waiting for the engine's lock.
     */
    private static boolean initWaitsForEngine() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getState() == Thread.State.BLOCKED
                    && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getMethodName().equals("initNui"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void noStorageNoQuotaOrNoTicketFailsInit() throws Exception {
        // Without mounted external storage, init reports 102.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        engine.attach(word("xiao wei"), sink);
        assertEquals(102, next("EVENT_INIT").getInt("resultCode"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // A server built with 0 as its middle argument fails the quota step, which init reports as
        // 100.
        SpeechCloudServer exhausted = new SpeechCloudServer(0, 0, 3600);
        exhausted.start();
        try {
            SpeechCloudFixture.pointAt(exhausted.getDomain());
            engine.attach(word("xiao wei"), sink);
            assertEquals(100, next("EVENT_INIT").getInt("resultCode"));
            assertFalse(engine.isReady());
        } finally {
            exhausted.stop();
        }
        // The scripted server answers two requests in turn, first with an available quota and then
        // with a code-0 denial, which init reports as 101.
        HttpServer noTicket = SpeechCloudFixture.scripted(
                "200 {\"code\":1,\"data\":{\"available\":true}}", "200 {\"code\":0,\"msg\":\"denied\"}");
        try {
            engine.attach(word("xiao wei"), sink);
            assertEquals(101, next("EVENT_INIT").getInt("resultCode"));
            assertFalse(engine.isReady());
        } finally {
            noTicket.stop(0);
        }
    }
}
