/*
 * Drives an external security-defence SDK for a logged-in user. Init checks login, the cloud
 * switch, city code and network, then asks the server for config and model. The reply starts the
 * SDK, flags a re-request for the next onResume, or allows one retry before the SDK is started
 * without config. SDK callbacks set mLoaded and mServiceActive. Once loaded, recording start and
 * stop activate or release the SDK, sensor listening and the Cro listener. Feeders for location,
 * sensors, audio, ASR, order and app state pass data only while canRecord or canActivate allow,
 * and all status goes to the host's event poster.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.autonavi.utils.device.NetworkUtil;
import com.valdevia.android.cro.api.ICroService;
import com.valdevia.android.cro.api.inter.ICroDetectResultListener;
import com.sophon.securitydefence.bean.ASRSampleInfo;
import com.sophon.securitydefence.bean.AudioRecorderAttributes;
import com.sophon.securitydefence.bean.GpsInfo;
import com.sophon.securitydefence.bean.OrderInfo;
import com.sophon.securitydefence.service.SecurityDefenceConfig;
import com.sophon.securitydefence.service.SecurityDefenceDelegate;
import com.sophon.securitydefence.service.SecurityDefenceService;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全SDK单例
 */
public class SecurityManager {
    /**
     * The holder's static field is built when the holder class is first initialized, which the JVM
     * does once and thread-safely, so the single instance is created lazily on the first
     * getInstance call.
     */
    public static class SingletonHolder {
        public static final SecurityManager INSTANCE = new SecurityManager();

        public static SecurityManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Private so INSTANCE is the only object; context, host and config stay unset until init runs.
     */
    private SecurityManager() {
    }

    public static SecurityManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Set from the server's openASR flag in startSecuritySdk. It is copied into RecordHelper only
     * when that helper is first created in onLoad, so later changes do not reach an existing
     * helper.
     */
    private volatile boolean mAsrEnabled;
    /**
     * Set true only in innerInit, after the network check passes. Being private and never reset
     * here, it lets initialization happen at most once per process.
     */
    private volatile boolean mHasInited;//避免重复初始化
    /**
     * Set true in onLoad and never cleared here, so once loaded the SDK counts as loaded for the
     * rest of the process.
     */
    private volatile boolean mLoaded;//安全SDK是否已加载完成
    /**
     * True after onStart, false after onError or onStop. activate only asks the SDK to prepare; it
     * does not set this flag itself.
     */
    private volatile boolean mServiceActive;//安全SDK可以正常工作的标记
    /**
     * Stays 0 until the first initSecuritySdk, and onAppForeground does nothing while it is 0.
     */
    private volatile long lastInitTime;//上次初始化时间，用于回到前台时重新检测是否需要初始化
    /**
     * Replaced on every setAudioRecordSequence; it is null if the JSON did not parse, and the
     * audio feeders then drop their samples.
     */
    private volatile AudioRecordSequence audioRecordSequence;

    /**
     * Set only when the server answers 1006 for an unchanged config URL; onResume clears it and
     * requests again.
     */
    private volatile boolean mNeedReactivate;//配置文件未变化时置位，onResume时重新请求配置
    /**
     * Starts true so setAsrDisable cannot report reason 2 before any memory check has run.
     */
    private volatile boolean mMemoryAvailable = true;//最近一次激活时内存是否充足
    /**
     * Guards only mActiveRetryCount, so concurrent canActivate calls cannot push it past the cap.
     */
    private final Object lock = new Object();
    /**
     * Counts automatic activate attempts from canActivate, capped at 10 and never reset, so after
     * ten tries only recording start calls activate.
     */
    private int mActiveRetryCount = 0;
    /**
     * Never reset: the first failed config request is retried once, and every later failure starts
     * the SDK with code -1 straight away.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Lets only the first error 1002 in the process delete the model directory.
     */
    private final AtomicInteger errorCount = new AtomicInteger(0);
    /**
     * Both objects are created once, in onLoad, and handed to the host's audio recorder.
     */
    private RecordListener recordListener;
    private RecordHelper recordHelper;
    private Context context;

    private SecurityConfig config;
    private SensorHelper sensorHelper;

    private SecurityHost host;

    /**
     * Holds the last state sent per order id so repeated states are dropped. It is cleared when a
     * recording stops, so the same state can be sent again in the next recording.
     */
    private final HashMap<String, Integer> orderStates = new HashMap<>();

    /**
     * Passed to the SDK delegate in startSecuritySdk; these overrides are the only place that sets
     * mLoaded and mServiceActive.
     */
    private final SecurityCallback securityCallback = new SecurityCallback() {
        @Override
        public void onError(int errorType, String errorMessage) {
            super.onError(errorType, errorMessage);
            mServiceActive = false;
            log("SecurityManager# 安全SDK错误 code: " + errorType + " msg: " + errorMessage);

            // Deletion runs only for the first 1002 error. Every error, including that one, is
            // still reported below.
            if (errorType == 1002) {
                if (errorCount.incrementAndGet() <= 1) {
                    log("SecurityManager# 安全SDK错误 删除 Mode DecoDir 文件");
                    FileUtil.deleteFile(ConfigManager.getInstance().getModelDir());
                }
            }
            ReportHelper.report("SDSDK", "activeFail", errorMessage, "" + errorType);
        }

        @Override
        public void onLoad() {
            super.onLoad();
            log("SecurityManager# 安全SDK初始化成功 SecurityServiceDelegate onLoad currentThread:" + Thread.currentThread());
            mLoaded = true;
            // Loading counts as a successful init and a successful config fetch, so both are
            // reported with status 0.
            sendInitStatus(0);
            sendConfigStatus(0);
            // The null check keeps one listener even if startSecuritySdk runs again and onLoad
            // fires twice.
            if (recordListener == null) {
                recordListener = new RecordListener() {
                    @Override
                    public void onAudioRecordStart(String orderId) {
                        log("SecurityManager#onConfigResponse onRecordStart orderId:" + orderId);
                        // Activation, sensors and the Cro listener start together per recording,
                        // and onAudioRecordStop undoes each of them.
                        activate();
                        startSensorCollection();
                        registerCroListener();
                    }

                    @Override
                    public void onAudioRecordStop(String orderId) {
                        log("SecurityManager#onConfigResponse onRecordStop orderId:" + orderId);
                        deactivate();
                        stopSensorListening();
                        unregisterCroListenerInternal();
                        orderStates.clear();
                    }
                };
                getAudioRecorder().setRecordListener(recordListener);
            }
            // Attached once; a later change to mAsrEnabled is not pushed into this helper.
            if (recordHelper == null) {
                recordHelper = new RecordHelper();
                recordHelper.setAsrEnabled(mAsrEnabled);
                getAudioRecorder().attachHelper(recordHelper);
                getAudioRecorder().setRecordHelper(recordHelper);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            log("SecurityManager# 安全SDK激活成功 ");
            mServiceActive = true;
            // The current order from user info is pushed right after activation, so the SDK knows
            // the order before any later state change arrives.
            sendActiveStatus(0);
            putCurrentOrderInfo();
        }

        @Override
        public void onStop() {
            super.onStop();
            mServiceActive = false;
            log("SecurityManager# 安全SDK停止服务 ");
        }
    };
    /**
     * Kept as one field so that unregister removes the very object that register added.
     */
    private final ICroDetectResultListener croListener = result -> handleCroAsrResult(result);

    /**
     * The top-level "context" value is itself a JSON string, parsed a second time. The ASR text
     * sits under ccrcResults.localCroAsr.asr_res and the timestamp under ccrcResults.extras. A
     * missing object makes getJSONObject throw, or leaves ccrcResults null; either way the catch
     * block logs it and the result is dropped.
     */
    private void handleCroAsrResult(String result) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            JSONObject ccrResult = new JSONObject(jsonResult.optString("context"));
            JSONObject ccrcResults = ccrResult.optJSONObject("ccrcResults");
            String dataId = ccrcResults.optString("dataId");
            long ts = ccrcResults.getJSONObject("extras").optLong("ts");
            String asrResult = ccrcResults.getJSONObject("localCroAsr").getJSONObject("asr_res").optString("result");
            log("SecurityManager#CRO ASR识别结果 result: " + asrResult + ", ts: " + ts + " dataId: " + dataId);
            // canActivate may also trigger a reactivation attempt, and the result is discarded
            // until the SDK is active.
            if (!canActivate()) {
                return;
            }
            log("SecurityManager#CRO ASR识别结果发送给安全SDK result: " + asrResult + ", ts: " + ts + " dataId: " + dataId);
            SecurityDefenceHelper.handleAsrResult(dataId, asrResult, ts);
        } catch (Exception e) {
            log("SecurityManager#CRO ASR识别结果解析异常: " + e.getMessage());
        }
    }

    /**
     * Only three-element readings are forwarded, and only while canRecord holds. Each is stamped
     * with the current wall-clock time, not the sensor's own timestamp.
     */
    private final SensorHelper.SensorListener sensorListener = new SensorHelper.SensorListener() {
        @Override
        public void onAccelerometer(float[] values) {
            if (values != null && values.length == 3 && SecurityManager.this.canRecord()) {
                SecurityDefenceHelper.addAccelerometerData(values, System.currentTimeMillis());
            }
        }

        @Override
        public void onGyroscope(float[] values) {
            if (values != null && values.length == 3 && SecurityManager.this.canRecord()) {
                SecurityDefenceHelper.addGyroscopeData(values, System.currentTimeMillis());
            }
        }

        @Override
        public void onMagnetometer(float[] values) {
            if (values != null && values.length == 3 && SecurityManager.this.canRecord()) {
                SecurityDefenceHelper.addMagnetometerData(values, System.currentTimeMillis());
            }
        }
    };

    /**
     * context and host must be stored before shouldInit, because it reads user info through host.
     */
    public void init(Context context, SecurityHost host) {
        this.context = context;
        this.host = host;
        if (shouldInit()) {
            initSecuritySdk();
        }
    }

    /**
     * A pending re-request takes priority; otherwise init is tried again, for example when the
     * user has logged in since startup.
     */
    public void onResume() {
        if (mNeedReactivate) {
            mNeedReactivate = false;
            requestModelAndConfig();
        } else {
            if (shouldInit()) {
                initSecuritySdk();
            }
        }
    }

    /**
     * For example, with mServiceCheckSeconds 300, the check runs only if more than 300000 ms have
     * passed since the last init or SDK start. The 1000L factor keeps the multiplication in long
     * arithmetic.
     */
    public void onAppForeground() {
        //距上次初始化超过配置的间隔后再检测初始化状态
        if (lastInitTime > 0
                && System.currentTimeMillis() - lastInitTime > getConfig().mServiceCheckSeconds * 1000L) {
            if (shouldInit()) {
                log("SecurityManager# onAppForegroundTryInit init");
                initSecuritySdk();
                return;
            }
            // Already initialized but never loaded means the config step did not reach onLoad, so
            // config is requested again.
            if (mHasInited && !mLoaded) {
                log("SecurityManager# onAppForegroundTryInit initSecuritySDK");
                requestModelAndConfig();
            }
        }
    }

    /**
     * The fix is stamped with the current time and dropped unless the SDK is initialized, loaded
     * and active.
     */
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        if (!canRecord()) {
            return;
        }
        SecurityDefenceHelper.putGpsInfo(new GpsInfo(location, System.currentTimeMillis()));
    }

    /**
     * A state is stored only after a successful put, so calls rejected while the SDK is inactive
     * do not block a later identical state. For example, states 2, 2, 3 for one order send only 2
     * and 3.
     */
    public void onAjxOrderStateChange(String orderId, int orderState) {
        if (!canActivate()) {
            log("SecurityManager#onAjxOrderStateChange putOrderInfo 失败了因为安全SDK未激活 orderState： " + orderState);
            return;
        }
        Integer oldOrderState = orderStates.get(orderId);
        if (oldOrderState != null && oldOrderState.equals(orderState)) {
            log("SecurityManager#onAjxOrderStateChange putOrderInfo 被过滤了因为订单状态重复了 oldOrderState: " + oldOrderState);
            return;
        }
        log("SecurityManager#onAjxOrderStateChange putOrderInfo orderId: " + orderId + " orderState: " + orderState);
        SecurityDefenceHelper.putOrderInfo(new OrderInfo(orderId, orderState, 0), System.currentTimeMillis());
        orderStates.put(orderId, orderState);
    }

    /**
     * The SDK receives app state 2 here and 1 in onActivityStopped, only while active.
     */
    public void onActivityStarted() {
        if (!canActivate()) {
            return;
        }
        log("SecurityManager# onActivityStarted ");
        SecurityDefenceHelper.sendAppState(2, "");
    }

    public void onActivityStopped() {
        if (!canActivate()) {
            return;
        }
        log("SecurityManager# onActivityStopped ");
        SecurityDefenceHelper.sendAppState(1, "");
    }

    /**
     * The segment index is one past the count in the last stored sequence; a segmentCount of 4
     * gives 5. setAudioRecordSequence must have run first.
     */
    public void putAudioData(AudioSample audioSample) {
        if (!canActivate()) {
            return;
        }
        AudioRecordSequence sequenceInfo = getAudioRecordSequence();
        if (sequenceInfo == null) {
            log("SecurityManager# putAudioData 失败 getAudioRecordSequenceInfo is null ");
            return;
        }
        int segmentIndex = sequenceInfo.segmentCount + 1;
        SecurityDefenceHelper.putAudioSample(
                audioSample.data,
                audioSample.length,
                audioSample.startTs,
                audioSample.endTs,
                segmentIndex);
    }

    /**
     * The random UUID stands in for a null order id only inside extra. The sample id uses orderId
     * as it is, so a null id yields "null_" plus a UUID.
     */
    public void putAsrSampleData(AudioSample audioSample) {
        if (!canActivate()) {
            return;
        }
        AudioRecordSequence sequenceInfo = getAudioRecordSequence();
        if (sequenceInfo == null) {
            log("SecurityManager# putASRSampleData 失败 getAudioRecordSequenceInfo is null ");
            return;
        }
        int segmentIndex = sequenceInfo.segmentCount + 1;
        String orderId = sequenceInfo.orderId;
        JSONObject extra = new JSONObject();
        try {
            extra.put("adcode", getInstance().getUserInfo().getCityCode());
            extra.put("orderId", orderId != null ? orderId : UUID.randomUUID().toString());
            extra.put("segmentIndex", segmentIndex);
            extra.put("startTs", audioSample.startTs);
            extra.put("endTs", audioSample.endTs);
            extra.put("ts", audioSample.endTs);
        } catch (JSONException e) {
            log("SecurityManager# putASRSampleData e: " + e.getMessage());
        }
        SecurityDefenceHelper.putAsrSample(
                audioSample.data,
                audioSample.length,
                audioSample.startTs,
                audioSample.endTs,
                segmentIndex,
                orderId + "_" + UUID.randomUUID().toString(),
                extra);
    }

    /**
     * Acts only when initialized and ASR is enabled. The reason is the first unmet condition in
     * order: not loaded gives 1, low memory 2, not active 3. For example, loaded with enough
     * memory but inactive gives 3; if all hold, nothing is reported.
     */
    public void setAsrDisable(String jsonInfo) {
        if (!mHasInited) {
            return;
        }
        if (mAsrEnabled) {
            int reason;
            if (!mLoaded) {
                //配置被没有拉取到或拉取失败没有激活
                reason = 1;
            } else if (!mMemoryAvailable) {
                //内存不足没有激活
                reason = 2;
            } else if (!mServiceActive) {
                //安全SDK没有激活
                reason = 3;
            } else {
                reason = 0;
            }
            if (reason == 0) {
                return;
            }
            // The event copies the sequence parsed from this call's JSON, not the stored
            // audioRecordSequence, and uses its segmentCount plus one.
            AudioRecordSequence sequenceInfo = AudioRecordSequence.fromJson(jsonInfo);
            if (sequenceInfo == null) {
                return;
            }
            log("SecurityManager# setAudioRecordASRDisable: " + jsonInfo);
            AsrEvent asrEvent = new AsrEvent();
            asrEvent.orderId = sequenceInfo.orderId;
            asrEvent.sequenceId = sequenceInfo.sequenceId;
            asrEvent.source = sequenceInfo.source;
            asrEvent.startTs = sequenceInfo.startTs;
            asrEvent.endTs = sequenceInfo.endTs;
            asrEvent.recordType = sequenceInfo.recordType;
            asrEvent.recordStatus = sequenceInfo.recordStatus;
            asrEvent.deviceId = sequenceInfo.deviceId;
            asrEvent.uploaded = false;
            asrEvent.segmentIndex = sequenceInfo.segmentCount + 1;
            asrEvent.reason = reason;
            asrEvent.timestamp = System.currentTimeMillis();
            asrEvent.type = "ASR";
            AsrEventReporter.reportAsrEvent(asrEvent, null);
        }
    }

    public void setAudioRecordSequence(String jsonInfo) {
        audioRecordSequence = AudioRecordSequence.fromJson(jsonInfo);
    }

    /**
     * This is a pure check with no side effects, used by the sensor and location feeders, so
     * frequent samples never trigger reactivation.
     */
    private synchronized boolean canRecord() {
        return mHasInited && mLoaded && mServiceActive;
    }

    /**
     * When loaded but inactive, this call tries activate under lock, ten times at most over the
     * process, and still returns false. Data stays dropped until onStart sets mServiceActive.
     */
    public boolean canActivate() {
        if (!mHasInited) {
            return false;
        }
        if (!mLoaded) {
            return false;
        }
        if (!mServiceActive) {
            synchronized (lock) {
                if (mActiveRetryCount < 10) {
                    mActiveRetryCount++;
                    log("SecurityManager# 安全SDK尝试重新激活 mServiceActive: " + mServiceActive + ", mActiveRetryCount: " + mActiveRetryCount);
                    activate();
                } else {
                    log("SecurityManager# 安全SDK激活次数到达上限不在尝试重新激活 mServiceActive: " + mServiceActive + ", mActiveRetryCount: " + mActiveRetryCount);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true only for a logged-in user before initialization, and reads user info through
     * host.
     */
    public synchronized boolean shouldInit() {
        if (mHasInited) {
            log("SecurityManager# Already initialized ....");
            return false;
        }
        UserInfo userInfo = getUserInfo();
        return userInfo.isLogin();
    }

    /**
     * The time is recorded first, so onAppForeground's interval counts from this attempt even if
     * it stops early. With the cloud switch off, init status 1 is sent and the data reporter is
     * started; otherwise the work moves to the IO scheduler.
     */
    public void initSecuritySdk() {
        lastInitTime = System.currentTimeMillis();
        boolean isCloudControlOpen = getConfig().isCloudEnable();
        log("SecurityManager#init isCloudEnable: " + isCloudControlOpen);
        if (!isCloudControlOpen) {
            log("SecurityManager# 司机端云控未开启不执行初始化");
            sendInitStatus(1);
            getDataReporter().start(getContext());
        } else {
            UserInfo userInfo = getUserInfo();
            IoScheduler.getInstance().execute(() -> initFromEnvironment(userInfo));
        }
    }

    /**
     * Login is checked again on the worker thread, and an empty city code also stops init with
     * status 2.
     */
    private void initFromEnvironment(UserInfo userInfo) {
        String cityCode = userInfo.getCityCode();
        log("SecurityManager#init cityCode: " + cityCode);
        if (!userInfo.isLogin() || TextUtils.isEmpty(cityCode)) {
            log("SecurityManager# 司机端未登录或未开启位置权限或未获取到城市编码不执行初始化");
            sendInitStatus(2);
            return;
        }
        // reportInit runs even when innerInit returns early, either because it was already
        // initialized or because there is no network.
        innerInit();
        AsrEventReporter.reportInit();
    }

    /**
     * Needs both init and load. The memory result is cached for setAsrDisable; when memory is
     * short, active status 1 is sent and prepare is skipped.
     */
    public void activate() {
        if (!mHasInited) {
            return;
        }
        if (!mLoaded) {
            return;
        }
        mMemoryAvailable = isMemoryAvailable();
        if (!mMemoryAvailable) {
            log("SecurityManager#activate isMemoryAvailable: false!");
            sendActiveStatus(1);
            return;
        }
        SecurityDefenceHelper.prepare();
        Map<String, String> eventData = new HashMap<>();
        eventData.put("action", "security_service_active");
        postEvent(eventData);
    }

    /**
     * Unlike activate, this needs only mHasInited, so release is called even if the SDK never
     * loaded.
     */
    public void deactivate() {
        log("SecurityManager#deactivate");
        if (!mHasInited) {
            return;
        }
        SecurityDefenceHelper.release();
        Map<String, String> eventData = new HashMap<>();
        eventData.put("action", "security_service_deactive");
        postEvent(eventData);
    }

    /**
     * The Cro service is looked up on each call and registered with the shared croListener field.
     */
    private void registerCroListener() {
        ICroService croService = ServiceLocator.get(ICroService.class);
        croService.registerDetectResultListener(croListener);
    }

    private void unregisterCroListenerInternal() {
        ICroService croService = ServiceLocator.get(ICroService.class);
        croService.unregisterDetectResultListener(croListener);
    }

    /**
     * The helper is built lazily from the stored context and then reused for each recording.
     */
    private void startSensorCollection() {
        if (sensorHelper == null) {
            sensorHelper = new SensorHelper(context);
        }
        sensorHelper.register(sensorListener);
    }

    private void stopSensorListening() {
        if (sensorHelper != null) {
            sensorHelper.unregister();
        }
    }

    /**
     * Every call with false starts the data reporter again, including each startSecuritySdk
     * without ASR.
     */
    public void setAsrEnabled(boolean asrEnabled) {
        mAsrEnabled = asrEnabled;
        if (!mAsrEnabled) {
            //如果asr没开启开启资料上报
            getDataReporter().start(getContext());
        }
    }

    /**
     * With no network, mHasInited stays false, so shouldInit lets onResume or onAppForeground
     * retry. Both methods are synchronized on this, and the monitor is reentrant.
     */
    public synchronized void innerInit() {
        log("SecurityManager#innerInit");
        if (mHasInited) {
            log("SecurityManager# 安全SDK初始化失败了 innerInit mHasInited标记等于true请冷启动重试");
            return;
        }
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            log("SecurityManager# 安全SDK初始化，无网");
            return;
        }
        requestModelAndConfig();
        mHasInited = true;
    }

    /**
     * The request carries the local config and model MD5s and the SDK version. The config URL is
     * captured at request time so the handler can tell whether it changed before the reply
     * arrived.
     */
    public synchronized void requestModelAndConfig() {
        String configMd5 = ConfigManager.getInstance().getConfigMd5();
        String modelMd5 = ConfigManager.getInstance().getModelMd5();
        log("SecurityManager#requestModelAndConfig 本地配置文件MD5 configMd5: " + configMd5
                + " 本地模型文件MD5 modeMd5: " + modelMd5 + "," + Thread.currentThread());
        String sdkVersion = SecurityDefenceService.getInstance().getVersion();

        AppRuntime appRuntime = ServiceLocator.get(AppRuntime.class);
        AppConfig config = appRuntime.getAppContext().getConfig();
        String configUrl = config.getConfigUrl();

        SecurityManager.getInstance().getDeviceInfo().requestConfig(configMd5, modelMd5, sdkVersion, (code, response) ->
                handleModelResponse(configUrl, code, response));
    }

    /**
     * HTTP 200 is required. Codes 1 and 5900 to 5902 with a data object start the SDK with its
     * openASR flag. Code 1006 with the same URL defers to onResume without starting anything.
     * Anything else sends config status 5 and goes through retryRequest.
     */
    private void handleModelResponse(String requestUrl, int code, String response) {
        try {
            log("SecurityManager# 服务模型拉取接口返回结果 requestModelAndConfig code: " + code + " response: " + response);
            boolean resultError = true;

            if (code == HttpURLConnection.HTTP_OK) {
                JSONObject resultObject = new JSONObject(response);
                int jsonCode = resultObject.optInt("code");
                switch (jsonCode) {
                    case 1:
                    case 5902:
                    case 5900:
                    case 5901:
                        //直接下载配置和模型文件
                        JSONObject dataObj = resultObject.optJSONObject("data");
                        if (dataObj != null) {
                            startSecuritySdk(code, response, dataObj.optBoolean("openASR"));
                            resultError = false;
                        }
                        break;
                    case 1006:
                        //文件一致不需要下载
                        String configUrl = ServiceLocator.get(AppRuntime.class).getAppContext().getConfig().getConfigUrl();
                        // If the URL changed between request and reply, a 1006 answer is treated
                        // as an error and retried.
                        if (configUrl != null && configUrl.equals(requestUrl)) {
                            mNeedReactivate = true;
                            resultError = false;
                        }
                        break;
                    default:
                        ReportHelper.report("SDSDK", "activeFail", "load mode config fail", "" + jsonCode);
                        break;
                }
            }
            if (resultError) {
                getInstance().sendConfigStatus(5);
                retryRequest();
            }
        } catch (Exception e) {
            getInstance().sendInitStatusMsg(6, e.toString());
            startSecuritySdk(-1, null, false);
            ReportHelper.report("SDSDK", "activeFail", ExceptionUtil.getStackTraceString(e), "-1");
        }
    }

    /**
     * The first failure increments the count to 1 and requests again. The second increments it to
     * 2 and starts the SDK with code -1 and null JSON.
     */
    public void retryRequest() {
        if (retryCount.incrementAndGet() <= 1) {
            log("SecurityManager#retryRequest");
            requestModelAndConfig();
        } else {
            startSecuritySdk(-1, null, false);
        }
    }

    /**
     * The ASR flag goes both into mAsrEnabled and into the SDK's ASR sample info. securityCallback
     * is wired in here, so onLoad and onStart follow from this call. lastInitTime is refreshed as
     * well.
     */
    public synchronized void startSecuritySdk(int code, String json, boolean openASR) {
        log("SecurityManager# 开启安全SDK ASR:" + openASR);
        setAsrEnabled(openASR);
        lastInitTime = System.currentTimeMillis();
        AudioRecorderAttributes attributes = new AudioRecorderAttributes(8000, 1, 16);
        DefenceEventSink eventSink = new DefenceEventSink();
        DefenceSessionInfo sessionInfo = new DefenceSessionInfo(code, json);
        SecurityDefenceDelegate delegate = new SecurityDefenceDelegate(sessionInfo, eventSink, securityCallback);
        ASRSampleInfo asrSampleInfo = new ASRSampleInfo();
        asrSampleInfo.enable = openASR;
        SecurityDefenceConfig config = new SecurityDefenceConfig(attributes, delegate, asrSampleInfo, ConfigManager.getInstance().getSdkDir());
        SecurityDefenceHelper.initSdk(config);
    }

    /**
     * With memory control off this always returns true. The limit is converted from MB to bytes,
     * so 500 becomes 524288000, and free memory must be strictly greater. Null memory info counts
     * as available and posts no event.
     */
    public boolean isMemoryAvailable() {
        SecurityConfig config = getConfig();
        boolean isMemoryEnable = config.isMemoryControlEnable();
        if (!isMemoryEnable) {
            log("SecurityManager#activate isMemoryControlEnable: false!");
            return true;
        }
        ActivityManager.MemoryInfo memoryInfo = MemoryUtil.getMemoryInfo(context);
        long mmLimit = config.memoryLimitMb * 1024L * 1024L;
        boolean isMemAvailable = memoryInfo == null || memoryInfo.availMem > mmLimit;
        if (memoryInfo != null) {
            Map<String, String> eventData = new HashMap<>();
            eventData.put("action", "security_check_memory_available");
            eventData.put("totalMem", "" + memoryInfo.totalMem);
            eventData.put("availMem", "" + memoryInfo.availMem);
            eventData.put("mmLimitAnd", "" + config.memoryLimitMb);
            eventData.put("isMemAvailable", isMemAvailable ? "1" : "0");
            postEvent(eventData);
            if (!isMemAvailable) {
                ReportHelper.report("SDSDK", "activeFail",
                        "totalMem: " + memoryInfo.totalMem + "   " +
                        "availMem: " + memoryInfo.availMem + "   " +
                        "mmLimitAnd: " + config.memoryLimitMb, "-1");
            }
        }
        return isMemAvailable;
    }

    /**
     * The same init event is used with an empty message; status 6 goes through sendInitStatusMsg
     * with the exception text.
     */
    public void sendInitStatus(int code) {
        sendInitStatusMsg(code, "");
    }

    public void sendInitStatusMsg(int code, String msg) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("action", "init");
        eventData.put("status", String.valueOf(code));
        eventData.put("sdkVersion", SecurityDefenceService.getInstance().getVersion());
        eventData.put("msg", msg);
        postEvent(eventData);
    }

    public void sendActiveStatus(int code) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("action", "active");
        eventData.put("status", String.valueOf(code));
        eventData.put("sdkVersion", SecurityDefenceService.getInstance().getVersion());
        postEvent(eventData);
    }

    public void sendConfigStatus(int code) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("action", "getConfig");
        eventData.put("status", String.valueOf(code));
        eventData.put("sdkVersion", SecurityDefenceService.getInstance().getVersion());
        postEvent(eventData);
    }

    /**
     * This and the two upload methods below forward the caller's JSON unchanged under "values",
     * each with its own action name.
     */
    public void uploadSdkInfo(String jsonInfo) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("action", "uploadSdkInfo");
        eventData.put("values", jsonInfo);
        eventData.put("sdkVersion", SecurityDefenceService.getInstance().getVersion());
        postEvent(eventData);
    }

    public void uploadZipFile(String jsonInfo) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("action", "uploadZipFile");
        eventData.put("values", jsonInfo);
        eventData.put("sdkVersion", SecurityDefenceService.getInstance().getVersion());
        postEvent(eventData);
    }

    public void uploadAsr(String jsonInfo) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("action", "uploadAsr");
        eventData.put("values", jsonInfo);
        eventData.put("sdkVersion", SecurityDefenceService.getInstance().getVersion());
        postEvent(eventData);
    }

    /**
     * An empty id or state 0 is skipped. It shares orderStates with onAjxOrderStateChange, so a
     * state already sent from either path is not sent twice.
     */
    private void putCurrentOrderInfo() {
        UserInfo userInfo = getUserInfo();
        String orderId = userInfo.getOrderId();
        int orderState = userInfo.getOrderState();
        if (TextUtils.isEmpty(orderId) || orderState == 0) {
            log("SecurityManager# putOrderInfo 不执行因为订单ID和订单状态不合法 orderState： " + orderState + " orderId: " + orderId);
            return;
        }
        Integer oldOrderState = orderStates.get(orderId);
        if (oldOrderState != null && oldOrderState.equals(orderState)) {
            log("SecurityManager# putOrderInfo 被过滤了因为订单状态重复了 oldOrderState: " + oldOrderState);
            return;
        }
        log("SecurityManager# putOrderInfo orderId: " + orderId + " orderState: " + orderState);
        SecurityDefenceHelper.putOrderInfo(new OrderInfo(orderId, orderState, 0), System.currentTimeMillis());
        orderStates.put(orderId, orderState);
    }

    /**
     * log tolerates a null host, but this method and the getters below use host directly, so they
     * must run after init.
     */
    public void postEvent(Map<String, String> data) {
        EventPoster eventPoster = host.getEventPoster();
        if (eventPoster != null) {
            eventPoster.postEvent(data);
        }
    }

    public void log(String message) {
        if (host == null) {
            return;
        }
        EventPoster eventPoster = host.getEventPoster();
        if (eventPoster != null) {
            eventPoster.log(message);
        }
    }

    public UserInfo getUserInfo() {
        return host.getUserInfo();
    }

    public DeviceInfo getDeviceInfo() {
        return host.getDeviceInfo();
    }

    public AudioRecorder getAudioRecorder() {
        return host.getAudioRecorder();
    }

    public DataReporter getDataReporter() {
        return host.getDataReporter();
    }

    public SensorConfig getSensorConfig() {
        return host.getSensorConfig();
    }

    /**
     * This may be null before any sequence is set or after a parse failure.
     */
    public AudioRecordSequence getAudioRecordSequence() {
        return audioRecordSequence;
    }

    /**
     * Built lazily on first use from the host's config JSON, or from defaults if there is none. It
     * is cached and never refreshed afterwards, so later host config changes do not show here.
     */
    public synchronized SecurityConfig getConfig() {
        if (config != null) {
            return config;
        }
        ConfigInfo configInfo = host.getConfigInfo();
        if (configInfo != null) {
            config = SecurityConfig.fromJson(configInfo.getConfigJson());
        } else {
            config = new SecurityConfig();
        }
        return config;
    }

    public Context getContext() {
        return context;
    }
}
