/*
 * Drives the SecurityManager singleton through init, config fetching, recording and failure paths.
 * One Host object implements every host interface the manager asks for. Host answers config
 * requests at once from a queue and records every posted event, and the tests read those events by
 * action and status. Work continues on other threads, so start and Host.await wait for a named
 * event before asserting. A @Before step copies a freshly constructed instance's state into the
 * singleton, and tests that call init twice also call it themselves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;

import com.cro.recognizer.CroRecognizer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** SecurityManager driven as the app drives it, with the SDK stand-in behind SecurityDefenceHelper. */
@RunWith(RobolectricTestRunner.class)
public class SecurityManagerTest {
    private static final String MODEL_MD5 = "ae7be26cdaa742ca148068d5ac90eaca"; // md5("m1")
    /**
     * A successful config answer: code 1, ASR on, a config object, model m1, and a model MD5
     * filled in by String.format so a wrong value can also be tried.
     */
    private static final String OK = "{\"code\":1,\"data\":{\"openASR\":true,\"config\":{\"v\":1},\"model\":\"m1\",\"modelMd5\":\"%s\"}}";

    private final Host host = new Host();
    private final SecurityManager manager = SecurityManager.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each getter except getSensorConfig returns this, so the manager's user, device, recorder,
     * reporter, config and event calls all land on one object the tests can inspect.
     */
    static class Host implements SecurityHost, UserInfo, DeviceInfo, AudioRecorder, DataReporter, ConfigInfo, EventPoster {
        boolean login = true;
        String cityCode = "110100";
        String config = "{\"cloudEnable\":true,\"memoryLimitMb\":200}";
        final Deque<String> answers = new ArrayDeque<>();
        final List<String> modelMd5s = new ArrayList<>();
        /**
         * Copy-on-write, because events are posted from worker threads while await iterates over
         * the list.
         */
        final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
        final AtomicInteger reporterStarts = new AtomicInteger();
        RecordListener listener;
        RecordHelper helper;

        public UserInfo getUserInfo() { return this; }
        public DeviceInfo getDeviceInfo() { return this; }
        public AudioRecorder getAudioRecorder() { return this; }
        public DataReporter getDataReporter() { return this; }
        public SensorConfig getSensorConfig() { return null; }
        public ConfigInfo getConfigInfo() { return this; }
        public EventPoster getEventPoster() { return this; }
        public boolean isLogin() { return login; }
        public String getCityCode() { return cityCode; }
        public String getOrderId() { return "o1"; }
        public int getOrderState() { return 2; }
        /**
         * Records the model MD5 sent with each request, so the list's size counts requests. It
         * answers at once with status 200 and the next queued body, or null once the queue is
         * empty.
         */
        public void requestConfig(String configMd5, String modelMd5, String sdkVersion, ConfigCallback callback) {
            modelMd5s.add(modelMd5);
            callback.onResponse(200, answers.poll());
        }
        public void setRecordListener(RecordListener listener) { this.listener = listener; }
        public void attachHelper(RecordHelper helper) { this.helper = helper; }
        /**
         * Asserts that the helper handed to the reporter is the one the manager attached to the
         * recorder.
         */
        public void setRecordHelper(RecordHelper helper) { assertEquals(this.helper, helper); }
        public void start(Context context) { reporterStarts.incrementAndGet(); }
        public String getConfigJson() { return config; }
        public void postEvent(Map<String, String> data) { events.add(data); }
        public void log(String message) { }

        /**
         * Lists, in posting order, the status of each event with the given action, as a string
         * such as "[5, 5, 0]".
         */
        String statuses(String action) {
            return events.stream().filter(e -> action.equals(e.get("action")))
                    .map(e -> e.get("status")).collect(Collectors.toList()).toString();
        }

        /**
         * Polls every 10 ms for up to 500 rounds, about five seconds, and returns the first
         * matching event. Fails if none arrives.
         */
        Map<String, String> await(String action) throws InterruptedException {
            for (int i = 0; i < 500; i++) {
                for (Map<String, String> e : events) {
                    if (action.equals(e.get("action"))) {
                        return e;
                    }
                }
                Thread.sleep(10);
            }
            throw new AssertionError("no " + action);
        }
    }

    /** The singleton lives as long as the test process: put back a new instance's state. */
    @Before
    public void reset() throws Exception {
        // The private no-argument constructor supplies a fresh instance to copy default values
        // from.
        Constructor<SecurityManager> constructor = SecurityManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        SecurityManager fresh = constructor.newInstance();
        for (Field field : SecurityManager.class.getDeclaredFields()) {
            field.setAccessible(true);
            Object value = field.get(manager);
            // Counters are zeroed and maps cleared in place, so final ones are reset too. Any
            // other field is copied over only when it is neither static nor final.
            if (value instanceof AtomicInteger) {
                ((AtomicInteger) value).set(0);
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
                field.set(manager, field.get(fresh));
            }
        }
        // Each test starts with 512 MB free unless it lowers the figure itself.
        setAvailMemMb(512);
    }

    /**
     * Queues the config answers before init, then waits until an asrEvent event is posted so later
     * asserts see the finished start.
     */
    private void start(String... answers) throws InterruptedException {
        host.answers.addAll(Arrays.asList(answers));
        manager.init(app, host);
        host.await("asrEvent");
    }

    private void setAvailMemMb(long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Shifting left by 20 turns megabytes into bytes: 512 << 20 is 536870912.
        info.availMem = mb << 20;
        info.totalMem = 4096L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    @Test
    public void recordingForwardsTheTripToTheSdk() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Added before start so the manager has an accelerometer to register on.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        start(String.format(OK, MODEL_MD5));
        assertEquals(Collections.singletonList(""), host.modelMd5s); // a new install has no model yet
        assertEquals(MODEL_MD5, ConfigManager.getInstance().getModelMd5());
        assertEquals("[0]", host.statuses("init"));

        // With memory ample, starting a recording for o1 posts an active event with status 0.
        host.listener.onAudioRecordStart("o1");
        assertEquals("[0]", host.statuses("active"));
        Location location = new Location("gps");
        location.setLatitude(39.9);
        manager.onLocationChanged(location);
        manager.onAjxOrderStateChange("o1", 2); // sent already when the SDK started
        // A new state, 3, is kept, so the session ends with two order entries.
        manager.onAjxOrderStateChange("o1", 3);
        // Going to the background is recorded as app state 1.
        manager.onActivityStopped();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{1f, 2f, 3f}).build());
        host.helper.onRecordSequence("{\"orderId\":\"o1\",\"segmentCount\":3}");
        host.helper.onAudioSample(new AudioSample(new byte[]{1, 2, 3, 4}, 4, 1000L, 2000L));
        // The recognition result is uploaded on its own, and await holds the test until that
        // upload event arrives, before recording stops.
        CroRecognizer.getInstance().recognize("d1", "hello", 1500L);
        assertTrue(host.await("uploadAsr").get("values").contains("\"hello\""));
        // Stopping packs the session into a zip, and the zip's path comes in the values of the
        // uploadZipFile event.
        host.listener.onAudioRecordStop("o1");

        String path = new JSONObject(host.await("uploadZipFile").get("values")).getString("path");
        try (ZipFile zip = new ZipFile(path)) {
            JSONObject s = new JSONObject(new String(zip.getInputStream(zip.getEntry("session.json")).readAllBytes(),
                    StandardCharsets.UTF_8));
            assertEquals(39.9, s.getJSONArray("gps").getJSONObject(0).getDouble("lat"), 1e-9);
            assertEquals(3, s.getJSONArray("orders").getJSONObject(1).getInt("orderState"));
            assertEquals(2, s.getJSONArray("orders").length());
            assertEquals(1, s.getJSONArray("appStates").getJSONObject(0).getInt("state"));
            // JSON prints the float readings as 1.0, 2.0 and 3.0, so ".0" is stripped before
            // comparing.
            assertEquals("[1,2,3]", s.getJSONArray("sensors").getJSONObject(0).getJSONArray("values").toString()
                    .replace(".0", ""));
            assertEquals(4, s.getJSONArray("audio").getJSONObject(0).getInt("segmentIndex"));
            // The ASR entry's extra carries the host's city code and order id.
            JSONObject extra = s.getJSONArray("asr").getJSONObject(0).getJSONObject("extra");
            assertEquals("110100", extra.getString("adcode"));
            assertEquals("o1", extra.getString("orderId"));
            assertEquals("d1", s.getJSONArray("asrResults").getJSONObject(0).getString("dataId"));
            // The PCM entry holds the four sample bytes. Its name pairs segment index 4 with the
            // sample's 1000.
            assertEquals(4, zip.getInputStream(zip.getEntry("audio/4_1000.pcm")).readAllBytes().length);
        }
        // Stopping also unregisters the sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void initRunsOnlyForALoggedInDriverWithCloudControlAndCity() throws Exception {
        // When the user is not logged in, init does nothing, not even posting an init event.
        host.login = false;
        manager.init(app, host);
        assertTrue(host.events.isEmpty());
        host.login = true;
        // With cloud control off, init reports status 1 but still starts the data reporter once.
        host.config = "{\"cloudEnable\":false}";
        manager.init(app, host);
        assertEquals("[1]", host.statuses("init"));
        assertEquals(1, host.reporterStarts.get());

        // reset() is called by hand here to clear the singleton between this test's sub-cases.
        reset();
        host.events.clear();
        host.config = "{\"cloudEnable\":true}";
        // An empty city code gives init status 2. await is used because the event may be posted
        // after init returns.
        host.cityCode = "";
        manager.init(app, host);
        assertEquals("2", host.await("init").get("status"));

        host.cityCode = "110100";
        start(String.format(OK, MODEL_MD5));
        manager.onResume();
        // One request in all: the three refused inits made none, and onResume after a successful
        // start makes none.
        assertEquals(1, host.modelMd5s.size());
    }

    @Test
    public void unchangedFilesWaitForOnResume() throws Exception {
        // A model file holding "m1" makes the request carry MODEL_MD5 instead of the empty string.
        File model = new File(ConfigManager.getInstance().getModelDir(), "model.bin");
        model.getParentFile().mkdirs();
        Files.write(model.toPath(), "m1".getBytes(StandardCharsets.UTF_8));
        // Code 1006 ends the attempt without any init event. The next onResume asks again and
        // starts with the OK answer.
        start("{\"code\":1006}");
        assertEquals(Collections.singletonList(MODEL_MD5), host.modelMd5s);
        assertEquals("[]", host.statuses("init"));
        host.answers.add(String.format(OK, MODEL_MD5));
        manager.onResume();
        assertEquals(2, host.modelMd5s.size());
        assertEquals("[0]", host.statuses("init"));
    }

    @Test
    public void badAnswersRetryOnceThenStartWithDefaults() throws Exception {
        // Neither answer is accepted, and each reports getConfig status 5. After the second
        // attempt, init goes ahead with defaults, reporting getConfig 0 and init 0.
        start("{\"code\":0}", "{\"code\":1}");
        assertEquals(2, host.modelMd5s.size());
        assertEquals("[5, 5, 0]", host.statuses("getConfig"));
        assertEquals("[0]", host.statuses("init"));
        assertEquals(1, host.reporterStarts.get()); // the defaults leave ASR off

        reset();
        host.events.clear();
        // An answer that is not JSON is not retried: the request count only goes from 2 to 3, and
        // init reports 6, then 0.
        start("<html>");
        assertEquals(3, host.modelMd5s.size());
        assertEquals("[6, 0]", host.statuses("init"));
    }

    @Test
    public void lowMemoryKeepsTheSdkInactiveAndRetriesActivationTenTimes() throws Exception {
        // With 100 MB free the SDK is not activated, so the active event reports 1 and the memory
        // check event reports 0.
        setAvailMemMb(100);
        start(String.format(OK, MODEL_MD5));
        host.listener.onAudioRecordStart("o1");
        assertEquals("[1]", host.statuses("active"));
        assertEquals("0", host.await("security_check_memory_available").get("isMemAvailable"));
        // Disabling ASR while inactive, for a sequence with segmentCount 1, posts an event with
        // reason 2 and segmentIndex 2.
        manager.setAsrDisable("{\"orderId\":\"o1\",\"segmentCount\":1}");
        assertTrue(host.events.stream().anyMatch(e -> "2".equals(e.get("reason")) && "2".equals(e.get("segmentIndex"))));

        // There are twelve returns to the foreground, but only ten of them retry activation. The
        // one after memory is back at 512 MB does nothing either, which leaves eleven status-1
        // active events in all.
        for (int i = 0; i < 12; i++) {
            manager.onActivityStarted();
        }
        setAvailMemMb(512);
        manager.onActivityStarted();
        assertEquals("[1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1]", host.statuses("active"));
    }

    @Test
    public void sdkErrorsLeaveItUnloadedAndDeleteTheModelOnce() throws Exception {
        // A model MD5 that does not match m1 deletes the model folder and leaves the SDK
        // unstarted: no init event is posted and no record listener is set.
        start(String.format(OK, "bad"));
        File modelDir = new File(ConfigManager.getInstance().getModelDir());
        assertFalse(modelDir.exists());
        assertEquals("[]", host.statuses("init"));
        assertNull(host.listener);

        // Calling startSecuritySdk directly with the same bad answer leaves the folder in place,
        // so the deletion happens once. A later code 1 answer still starts nothing.
        manager.startSecuritySdk(200, String.format(OK, "bad"), true);
        assertTrue(modelDir.exists());
        manager.startSecuritySdk(200, "{\"code\":1}", false);
        assertEquals("[]", host.statuses("init"));
    }
}
