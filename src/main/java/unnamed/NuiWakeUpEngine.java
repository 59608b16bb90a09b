/*
 * Drives a keyword-spotting engine from first use to wake-word detection. initialize() starts a
 * chain on background threads: copy the model asset if it is absent, check quota, fetch a ticket,
 * then initNui creates and initializes a NativeNui and starts keyword-only listening. Each outcome
 * reaches notifyInit, which sets state to 2 on success or back to 0, and sends an EVENT_INIT JSON
 * string to resultSink. state goes from 0 to 1 in initialize and stays 1 until notifyInit runs, so
 * repeated attach calls during setup start nothing new. release() cancels pending chains, frees
 * the engine and returns state to 0.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.mit.nui.AsrResult;
import com.alibaba.mit.nui.CommonUtils;
import com.alibaba.mit.nui.Constants;
import com.alibaba.mit.nui.INativeNuiCallback;
import com.alibaba.mit.nui.KwsResult;
import com.alibaba.mit.nui.NativeNui;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阿里云唤醒词 SDK 引擎实现
 */
public class NuiWakeUpEngine implements INativeNuiCallback {

    // 0: 未初始化, 1: 初始化中, 2: 已就绪
    public final AtomicInteger state = new AtomicInteger(0);
    /**
     * Every pipeline started by initialize() and startInit() is added here, so that release() can
     * call clear() on all of them at once.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Written only while holding this object's lock, in initNui and release, and read through a
     * local copy inside synchronized methods, so the null check and the call after it see the same
     * engine.
     */
    public NativeNui nativeNui;
    public Context context;
    public ResultSink resultSink;
    /**
     * Must be set before startKws runs, because buildStartParams reads its wakeWord without a null
     * check.
     */
    public KwsConfig kwsConfig;
    /**
     * Both audio callbacks copy it to a local first; with no listener, onNuiNeedAudioData returns
     * 0 and state changes are dropped.
     */
    public AudioDataListener listener;

    // ==================== 单例 ====================
    public static final class SingletonHolder {
        public static final NuiWakeUpEngine INSTANCE = new NuiWakeUpEngine();

        public static NuiWakeUpEngine getInstance() {
            return INSTANCE;
        }
    }

    public static NuiWakeUpEngine getInstance() {
        return NuiWakeUpEngine.SingletonHolder.getInstance();
    }

    public NuiWakeUpEngine() {
    }

    /**
     * Raised only by buildQuotaCheck when the verify response has available set to false;
     * onInitError maps it to result code 100 instead of 102.
     */
    public static class QuotaException extends Exception {
        public QuotaException(String message) {
            super(message);
        }
    }


    /**
     * 将外部的 Callback 对象 与引擎关联
     */
    public synchronized void attach(KwsConfig kwsConfig, ResultSink resultSink) {
        this.resultSink = resultSink;
        this.kwsConfig = kwsConfig;

        // When already ready, listening is restarted with the new config's wake word; otherwise
        // initialize runs the full setup, which returns at once if one is already in progress, and
        // startKws then runs at the end of initNui.
        if (isReady()) {
            startKws();
        } else {
            initialize();
        }
    }


    /**
     * 绑定上下文与音频数据监听
     */
    public void bind(Context context, AudioDataListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void initialize() {
        // compareAndSet lets only a caller that finds state 0 start the chain, so concurrent calls
        // cannot start two setups and a ready engine is not set up again.
        if (!state.compareAndSet(0, 1)) {
            return;
        }

        // The asset copy and the quota request run on the io scheduler, and their results arrive
        // on the main thread. There fetchTicket continues on success, and onInitError reports 100
        // for a quota refusal or 102 for any other failure, such as a failed asset copy.
        Disposable disposable = Observable.<Boolean>create(this::copyKwsAssets)
                .subscribeOn(Schedulers.io())
                .flatMap(this::checkQuota)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::fetchTicket, this::onInitError);
        disposables.add(disposable);
    }

    @SuppressWarnings("UnusedReturnValue")
    public synchronized int cancelDialog() {
        NativeNui engine = nativeNui;
        // Both dialog calls return -1 while no engine exists, that is, before initNui publishes
        // one or after release.
        if (engine == null) {
            return -1;
        }
        return engine.cancelDialog();
    }

    @SuppressWarnings("UnusedReturnValue")
    public synchronized int stopDialog() {
        NativeNui engine = nativeNui;
        if (engine == null) {
            return -1;
        }
        return engine.stopDialog();
    }

    @Override
    public void onNuiEventCallback(Constants.NuiEvent event, final int resultCode, int arg2, final KwsResult kwsResult, final AsrResult asrResult) {
        String resultStr = "";
        // For a trusted wake-up, the "word" field of the kws JSON becomes the result. For an ASR
        // error, the result is a message for the code. For a microphone error, listeners are told
        // STATE_OPEN and the result stays empty. Every event, handled or not, is then forwarded
        // under its enum name.
        if (event == Constants.NuiEvent.EVENT_WUW_TRUSTED) {
            resultStr = JSON.parseObject(kwsResult.kws).getString("word");
        } else if (event == Constants.NuiEvent.EVENT_ASR_ERROR) {
            resultStr = NuiUtils.getErrorMessage(resultCode, "start");
        } else if (event == Constants.NuiEvent.EVENT_MIC_ERROR) {
            onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        }
        sendEvent(event.name(), resultCode, resultStr);
    }

    @Override
    public int onNuiNeedAudioData(byte[] buffer, int len) {
        AudioDataListener audioListener = listener;
        return audioListener != null ? audioListener.onAudioData(buffer, len) : 0;
    }

    @Override
    public void onNuiAudioStateChanged(Constants.AudioState state) {
        AudioDataListener audioListener = listener;
        if (audioListener != null) {
            audioListener.onAudioStateChanged(state);
        }
    }

    @Override
    public void onNuiAudioRMSChanged(float rms) {
        // no-op
    }

    @Override
    public void onNuiVprEventCallback(Constants.NuiVprEvent nuiVprEvent) {
        // no-op
    }


    @SuppressWarnings("UnusedReturnValue")
    public final synchronized int startKws() {
        NativeNui engine = nativeNui;
        if (engine == null) {
            // Returns 101 without a native call when no engine exists; otherwise start parameters
            // are rebuilt before each startDialog, so a changed kwsConfig takes effect on every
            // call.
            return 101;
        }
        engine.setParams(buildStartParams());
        return engine.startDialog(Constants.VadMode.TYPE_ONLY_KWS, "");
    }

    /**
     * 配额校验
     */
    private ObservableSource<Boolean> checkQuota(Boolean available) {
        // The incoming value is ignored; this step is reached only after a successful copy, and
        // the quota observable decides whether setup goes on.
        return buildQuotaCheck();
    }

    private void onInitError(Throwable throwable) throws Throwable {
        if (throwable instanceof QuotaException) {
            notifyInit(false, 100, throwable.getMessage());
        } else {
            notifyInit(false, 102, throwable != null ? throwable.getMessage() : "init  error");
        }
    }

    private void fetchTicket(Boolean quotaAvailable) throws Throwable {
        // Its callback, handleTicket, reports code 101 for a null or empty ticket and otherwise
        // starts initNui through startInit.
        SpeechAuthManager.getInstance().requestStsCredentials(context, this::handleTicket);
    }

    private void handleTicket(String ticket) {
        if (TextUtils.isEmpty(ticket)) {
            notifyInit(false, 101, "get ticket failed");
            return;
        }
        startInit(ticket);
    }

    public final void startInit(String ticket) {
        // initNui runs on the io scheduler. Its summed code reaches onStartResult on the main
        // thread, and anything it throws becomes code 101 through onTicketError.
        Disposable initDisposable = Observable.<Integer>create(emitter -> initNui(ticket, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStartResult, this::onTicketError);
        disposables.add(initDisposable);
    }

    // ==================== 配置构建 ====================
    public final String buildInitParams(String ticketJson, boolean debug) {
        String params = "";
        try {
            // The ticket must be a JSON object. Its fields are kept, and the gateway address,
            // service mode and model path are added. In debug mode, log and audio saving are
            // enabled with a 50 MiB log limit (52,428,800 bytes). On a JSONException, such as a
            // ticket that is not JSON, the error is logged and an empty string is returned.
            JSONObject nlsConfig = new JSONObject(ticketJson);
            nlsConfig.put("url", "wss://nls-gateway.cn-shanghai.aliyuncs.com:443/ws/v1");
            nlsConfig.put("service_mode", "2");
            nlsConfig.put("upgrade_file", FileUtils.getModelDir(context) + "/ali_kws.bin");
            if (debug) {
                nlsConfig.put("debug_path", NuiUtils.getDebugPath(context));
                nlsConfig.put("max_log_file_size", 50 * 1024 * 1024);
                nlsConfig.put("save_wav", "true");
            }
            params = nlsConfig.toString();
        } catch (JSONException e) {
            ExceptionUtil.logException(e);
        }
        return params;
    }

    public final String buildStartParams() {
        String params = "";
        try {
            // Requests 16 kHz PCM input, a single round, and one wake-up word of type main taken
            // from kwsConfig, placed in a one-element "wuw" array.
            JSONObject nlsConfig = new JSONObject();
            nlsConfig.put("sr_format", "pcm");
            nlsConfig.put("sample_rate", 16000);

            JSONObject root = new JSONObject();
            root.put("nls_config", nlsConfig);
            root.put("service_type", 0);
            root.put("single_round", "true");
            JSONArray wuwArray = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("name", kwsConfig.wakeWord);
            item.put("type", "main");
            wuwArray.put(item);
            root.put("wuw", wuwArray);

            params = root.toString();
        } catch (JSONException e) {
            ExceptionUtil.logException(e);
        }
        return params;
    }

    /**
     * 初始化阿里云对象
     */
    private void initNui(String ticket, ObservableEmitter<Integer> emitter) throws Throwable {
        NativeNui engine = new NativeNui();
        // The same debug flag selects the extra init parameters and is passed to initialize.
        boolean debug = ServiceLocator.get(AppRuntime.class).getAppContext().getConfig().isDebugMode();

        String initParams = buildInitParams(ticket, debug);
        int initResult = engine.initialize(this, initParams, Constants.LogLevel.LOG_LEVEL_DEBUG, debug);
        boolean initSuccess = initResult == 0;
        int startResult = 0;
        if (initSuccess) {
            // The engine is published under the same lock that cancelDialog, stopDialog and
            // startKws hold, unless release() has disposed this pipeline meanwhile.
            synchronized (this) {
                if (emitter.isDisposed()) {
                    engine.release();
                    return;
                }
                nativeNui = engine;
            }
            // Called outside the block, but startKws is itself synchronized on the same lock.
            startResult = startKws();
        } else {
            engine.release();
        }
        // The sum is 0 when both init and start return 0. A failed init skips startKws and emits
        // the init code alone, and a disposed emitter has already returned without emitting.
        emitter.onNext(initResult + startResult);
    }

    // ==================== 错误处理 ====================
    private void onTicketError(Throwable throwable) throws Throwable {
        notifyInit(false, 101, throwable != null ? throwable.getMessage() : "initTts  error");
    }

    private void onStartResult(Integer initCode) throws Throwable {
        // Only code 0 marks the engine ready; any other value sets state to 0, so the next attach
        // runs setup again.
        boolean ok = initCode == 0;
        String message = NuiUtils.getErrorMessage(initCode, "start");
        notifyInit(ok, initCode, message);
    }

    /**
     * 校验检查并复制 唤醒词 模型数据
     */
    private void copyKwsAssets(ObservableEmitter<Boolean> emitter) throws Throwable {
        boolean ready = FileUtils.isExternalReady(context);
        String modelDir = FileUtils.getModelDir(context);
        String modelPath = modelDir + "/ali_kws.bin";

        boolean needCopy = !new File(modelPath).exists();
        // The asset is copied only when the model file is missing, and an existing file counts as
        // success. Storage readiness is checked separately, so the chain fails if either check
        // fails, for example when storage is not ready even though the file exists.
        boolean success = !needCopy || CommonUtils.copyAsset(context, "ali_kws.bin", modelPath);

        if (ready && success) {
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        } else {
            emitter.onError(new Exception("copyAssetsData error"));
        }
    }

    public final Observable<Boolean> buildQuotaCheck() {
        return Observable.create(emitter ->
                SpeechAuthManager.getInstance().fetchVerifyConfig(response -> {
                    // available defaults to true, so an empty response, unparsable JSON or a
                    // missing "available" key lets setup continue. Only an explicit false, as in
                    // {"available":false}, fails with QuotaException.
                    boolean available = true;
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject object = new JSONObject(response);
                            available = object.getBoolean("available");
                        } catch (JSONException e) {
                            ExceptionUtil.logException(e);
                        }
                    }
                    if (available) {
                        emitter.onNext(Boolean.TRUE);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new QuotaException("Quota exhausted: available is false"));
                    }
                })
        );
    }

    public synchronized void release() {
        // Clearing the disposables disposes every pending chain, so an initNui still running sees
        // its emitter disposed and releases its own engine instead of publishing it. Because this
        // runs under the same lock as that publish step, each engine is either released here or
        // never stored.
        state.set(0);
        this.disposables.clear();
        NativeNui engine = this.nativeNui;
        this.nativeNui = null;
        if (engine != null) {
            engine.release();
        }
    }

    /**
     * 对外只通知引擎对象是否初始化准备好了
     *
     * @param success 初始化结果
     * @param resultCode 初始化结果码
     * @param message 初始化结果信息（方便调用中通知给上层业务）
     */
    public final void notifyInit(boolean success, int resultCode, String message) {
        // Failure resets state to 0 rather than 1, so initialize can run again on the next attach.
        state.set(success ? 2 : 0);
        sendEvent("EVENT_INIT", resultCode, message);
    }

    public final boolean isReady() {
        return state.get() == 2; // 已初始化
    }

    /**
     * 透传结果给调用对象
     */
    public final void sendEvent(String eventName, int code, String message) {
        // Events are dropped while no result sink is attached; each is sent as a JSON string with
        // keys event, resultCode and result.
        if (resultSink != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("event", eventName);
                result.put("resultCode", code);
                result.put("result", message);
                resultSink.callback(result.toString());
            } catch (JSONException e) {
                ExceptionUtil.logException(e);
            }
        }
    }
}
