/*
 * Wraps a text-to-speech manager, picking AliTtsManager or XfTtsManager from stored config and
 * passing every playback call to whichever manager is current. When the Ali engine fails to
 * initialise, its init listener starts watching the network and schedules retries through
 * retryInit. A retry that finds no connection sets retryPending, and the network listener runs it
 * again once a connection returns. When retryCount reaches maxRetry, switchEngine moves to
 * XfTtsManager and carries the play listeners over. The config JSON, voice name and ticket are
 * read and written through local storage.
 */
package unnamed;

import android.text.TextUtils;

import com.autonavi.utils.device.NetworkUtil;
import com.valdevia.android.localstorage.api.interfaces.ILocalStorageService;
import com.valdevia.android.localstorage.api.namespace.SharePreferenceName;
import com.valdevia.android.network.api.INetworkService;
import com.valdevia.android.tts.api.inter.INaviPlayCallback;
import com.valdevia.android.tts.api.inter.ITtsInitListener;
import com.valdevia.android.tts.api.inter.ITtsManager;

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class TtsController {

    public final android.content.Context context;
    public final HostApp hostApp;
    public final INaviPlayCallback naviCallback;
    public final TtsConfig config;
    public String ticket;
    public String ttsConfig;
    public String voiceName;
    public ITtsManager ttsManager;
    /**
     * True while the Ali engine is selected; only switchEngine clears it, and nothing shown sets
     * it again.
     */
    public final AtomicBoolean useAliTts = new AtomicBoolean(false);
    public final AtomicBoolean ttsReady = new AtomicBoolean(false);
    /**
     * Set when a retry found no network, so the network listener knows a retry is waiting.
     */
    public final AtomicBoolean retryPending = new AtomicBoolean(false);
    public final int maxRetry;
    /**
     * Counts only retries made while connected, and is never reset.
     */
    public int retryCount;
    public NetworkListener networkListener;

    public interface TtsReadyCallback {
        void onResult(boolean success);
    }

    public class TtsInitListener implements ITtsInitListener {
        public final boolean aliEngine;

        public TtsInitListener(boolean aliEngine) {
            this.aliEngine = aliEngine;
        }

        /**
         * ttsReady follows the result for both engines, but only the Ali engine retries or watches
         * the network.
         */
        @Override public void onFinish(boolean success, int code, String msg) {
            ttsReady.set(success);
            if (!aliEngine) return;
            if (success) {
                ServiceLocator.get(INetworkService.class).removeNetworkChangeListener(networkListener);
                networkListener = null;
            } else {
                // This guard stops repeated failures from registering a second network listener.
                if (networkListener == null) {
                    networkListener = new NetworkListener();
                    ServiceLocator.get(INetworkService.class).addNetworkChangeListener(networkListener);
                }
                // For example, with maxRetry 3, the first failure schedules retryInit 3000 ms
                // later and retryCount becomes 1. Further failures raise it to 3. The next failure
                // finds 3 == 3 and switches engines instead of retrying.
                scheduleRetry(3000L);
            }
        }
    }

    public class NetworkListener implements com.valdevia.android.network.api.INetworkStateChangeListener {
        public NetworkListener() {
        }

        @Override
        public void networkStateChanged(com.valdevia.android.network.api.NetworkType type) {
            // The flag is cleared before the retry is scheduled, so each deferred retry runs once
            // per reconnect.
            if (type != com.valdevia.android.network.api.NetworkType.NONE && retryPending.get() && !ttsReady.get()) {
                retryPending.set(false);
                scheduleRetry(0L);
            }
        }
    }

    public TtsController(HostApp hostApp, INaviPlayCallback naviCallback) {
        this.hostApp = hostApp;
        this.context = hostApp.getActivity().getApplicationContext();
        this.naviCallback = naviCallback;
        this.config = TtsConfig.create();
        // This runs before getMaxRetry and isAliTtsEnabled, so stored JSON can change both.
        // createTtsManager comes last because it reads useAliTts and config.
        applyConfig(config);
        this.maxRetry = config.getMaxRetry();
        this.useAliTts.set(config.isAliTtsEnabled(hostApp));
        this.ttsManager = createTtsManager();
    }

    public final void applyConfig(TtsConfig cfg) {
        String json = loadTtsConfig();
        // A missing config keeps the defaults, and malformed JSON is ignored.
        if (TextUtils.isEmpty(json)) return;
        try {
            cfg.applyJson(new JSONObject(json));
        } catch (JSONException ignored) {}
    }

    public final ITtsManager createTtsManager() {
        String engine = useAliTts.get() ? "aliYun" : "xfYun";
        ttsManager = TextUtils.equals(engine, "aliYun") ? new AliTtsManager() : new XfTtsManager();
        ttsManager.initConfig(context, config.getInitParams());
        // The listener captures the engine flag as it is at creation time.
        ttsManager.setTtsInitListener(new TtsInitListener(useAliTts.get()));
        ttsManager.setNaviPlayCallBack(naviCallback);
        return ttsManager;
    }

    public void initTts() {
        ttsManager.initTts();
    }

    public boolean isPlaying() {
        return ttsManager.isPlaying();
    }

    public void playSound(String text) {
        ttsManager.playSound(text);
    }

    public void playNaviSound(String text, String msgId) {
        ttsManager.playNaviSound(text, msgId);
    }

    public String getInterruptTts(String text, int strategy) {
        return ttsManager.getInterruptTts(text, strategy);
    }

    public void addInterruptPlay(String text) {
        ttsManager.addInterruptPlay(text);
    }

    public void clearInterrupts() {
        ttsManager.clearInterruptPlay();
    }

    public void clearQueue() {
        ttsManager.clear();
    }

    public int setVoice(String voice) {
        return ttsManager.setVoice(voice);
    }

    public void addPlayListener(com.valdevia.android.tts.api.inter.ITtsPlayListener listener) {
        ttsManager.addSoundPlayListener(listener);
    }

    public void removePlayListener(com.valdevia.android.tts.api.inter.ITtsPlayListener listener) {
        ttsManager.removeSoundPlayListener(listener);
    }

    public boolean isAliReady() {
        return useAliTts.get() && ttsReady.get();
    }

    /**
     * True for the non-Ali engine, or while an Ali retry is waiting for a network connection.
     */
    public boolean isUsable() {
        return retryPending.get() || !useAliTts.get();
    }

    // Once the retry budget is used up, fall back to the other engine.
    public final void scheduleRetry(long delay) {
        if (retryCount == maxRetry) {
            switchEngine(null);
            return;
        }
        // The delay is in milliseconds, and retryInit runs on MainScheduler.
        MainScheduler.getInstance().schedule(this::retryInit, delay, TimeUnit.MILLISECONDS);
    }

    private void retryInit() {
        boolean connected = NetworkUtil.isNetworkConnected(context);
        Logger.getInstance().log("retryInit", retryCount, "" + connected);
        // Going offline uses up no retry attempt; the network listener picks it up later.
        if (!connected) {
            retryPending.set(true);
            return;
        }
        retryCount++;
        // The current manager is kept if it is already an AliTtsManager.
        if (!(ttsManager instanceof AliTtsManager)) {
            ttsManager = new AliTtsManager();
        }
        ttsManager.initTts();
    }

    /**
     * Synchronized, and the callback may be null, as it is when reached from scheduleRetry.
     */
    public synchronized void switchEngine(TtsReadyCallback callback) {
        useAliTts.set(false);
        // The Ali engine's network watch ends with it.
        ServiceLocator.get(INetworkService.class).removeNetworkChangeListener(networkListener);
        networkListener = null;
        // The listeners are copied before clearPlayListener empties the old manager. The copy is
        // null when there were none.
        Set<com.valdevia.android.tts.api.inter.ITtsPlayListener> listeners = copyPlayListeners(ttsManager);
        ttsManager.clearPlayListener();
        ttsManager = new XfTtsManager();
        // The new engine gets null init params rather than config.getInitParams().
        ttsManager.initConfig(context, null);
        ttsManager.setTtsInitListener((success, code, msg) -> {
            Logger.getInstance().log("changeXfTts", code, msg);
            if (callback != null) callback.onResult(success);
        });
        ttsManager.addSoundPlayListener(listeners);
        ttsManager.setNaviPlayCallBack(naviCallback);
        ttsManager.initTts();
    }

    public final Set<com.valdevia.android.tts.api.inter.ITtsPlayListener> copyPlayListeners(ITtsManager manager) {
        Set<com.valdevia.android.tts.api.inter.ITtsPlayListener> src = manager.getAllPlayListener();
        // Returns a copy separate from the manager's own set, or null when the set is null or
        // empty.
        if (src == null || src.isEmpty()) return null;
        return new java.util.concurrent.CopyOnWriteArraySet<>(src);
    }

    /**
     * The JSON is nested under "tts" and replaces the whole "ajx_cloud_nativeDepend" entry. For
     * example, {"a":1} is stored as {"tts":{"a":1}}. Invalid JSON prints a stack trace and stores
     * nothing.
     */
    public static void saveTtsConfig(String json) {
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject node = new JSONObject(json);
            JSONObject root = new JSONObject();
            root.put("tts", node);
            ServiceLocator.get(ILocalStorageService.class)
                .get(SharePreferenceName.APP_Cloud_Config.toString())
                .putString("ajx_cloud_nativeDepend", root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String loadTtsConfig() {
        String raw = ServiceLocator.get(ILocalStorageService.class)
            .get(SharePreferenceName.APP_Cloud_Config.toString())
            .getString("ajx_cloud_nativeDepend", null);
        // Reverses saveTtsConfig and returns "" when the entry is missing or unparseable;
        // optString also gives "" when there is no "tts" key.
        if (TextUtils.isEmpty(raw)) return "";
        try {
            return new JSONObject(raw).optString("tts");
        } catch (Exception e) {
            return "";
        }
    }

    public void loadSettings() {
        ttsConfig = loadTtsConfig();
        // The defaults are "aijia" for the voice and "" for the ticket.
        voiceName = Prefs.getInstance().getString("aliTtsVoice", "aijia");
        ticket = ServiceLocator.get(ILocalStorageService.class)
            .get(SharePreferenceName.SharedPreferences.toString())
            .getString("tts_ticket", "");
    }

    public void persistSettings() {
        // An empty ttsConfig is skipped by saveTtsConfig, so the previously stored config stays in
        // place.
        saveTtsConfig(ttsConfig);
        Prefs.getInstance().putString("aliTtsVoice", voiceName);
        ServiceLocator.get(ILocalStorageService.class)
            .get(SharePreferenceName.SharedPreferences.toString())
            .putString("tts_ticket", ticket);
    }

}
