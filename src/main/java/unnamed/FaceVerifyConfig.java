/*
 * Holds the shared, mutable state for one face-verification run in a lazily created singleton:
 * ids, callbacks, custom fragment classes, the server Protocol, and OSS and token settings.
 * Callers fill it through setters and setProtocol, and the getters read values from the protocol
 * content, with null checks at each level. Several values are computed once and then cached:
 * sessionId, ossExpireTime, livenessMode and initStatus. reset() puts the per-run fields back to
 * their defaults between runs. reportError sends the final result to the verify callback on the
 * main thread.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.zoloz.toyger.SgomInfoManager;
import com.alipay.zoloz.toyger.blob.FaceDataFrameInfo;
import com.dtf.face.api.IDTFragment;
import com.dtf.face.api.IDTLoadingFragment;
import com.dtf.face.api.IDTUIListener;
import com.dtf.face.config.AndroidClientConfig;
import com.dtf.face.config.AndroidDocConfig;
import com.dtf.face.config.Coll;
import com.dtf.face.config.CustomUIConfig;
import com.dtf.face.config.NavigatePage;
import com.dtf.face.config.OSSConfig;
import com.dtf.face.config.Protocol;
import com.dtf.face.config.ProtocolContent;
import com.dtf.face.config.SDKAction;
import com.dtf.face.config.SceneEnv;
import com.dtf.face.config.SolutionConfig;
import com.dtf.face.config.WishConfig;
import com.dtf.face.log.RecordService;
import com.dtf.face.network.model.NetworkEnv;
import com.dtf.face.utils.ClientConfigUtil;
import com.dtf.face.verify.IFlowCheck;
import com.dtf.face.verify.IOcrResultCallback;
import com.dtf.face.verify.IVerifyResultCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 描述: 状态管理类
 */
public class FaceVerifyConfig {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    public static volatile FaceVerifyConfig instance;
    public String initStatus;
    public String bizVersion;
    public String bizType;
    public String locale;
    public String channel;
    public String scanMode;
    public String screenMode;
    public String deviceType;
    public boolean debugEnabled;
    public boolean interrupted;
    public boolean forceStop;
    public boolean simpleFlag;
    public boolean pureDetect;
    public boolean uploadEnabled;
    public boolean encryptionEnabled;
    public boolean fallbackEnabled;

    public String certifyId;
    public String sessionId;
    public String flowId;
    public String moduleName;
    public String configJson;
    public String bucketName;
    public int maxFrames;
    public int captureFrames;
    /**
     * -1 means the liveness mode has not been worked out yet; isNearFarLiveness stores 1 or 0 here
     * once the algorithm config is present.
     */
    public int livenessMode = -1;
    /**
     * Makes the Z1045 report in ensureAppContext fire at most once; reset does not clear it, so it
     * stays set for the life of the singleton.
     */
    public AtomicBoolean errorReported = new AtomicBoolean(false);
    public long startTime;
    /**
     * getErrorReason checks these string pairs first, so an entry keyed by an error code overrides
     * the message from the asset file; reset empties the map.
     */
    public Map<String, String> extraData = new HashMap<>();
    public JSONObject extraParams;
    public Class rawFragmentClass;
    public Class<? extends IDTFragment> fragmentClass;
    public Class<? extends IDTFragment> livenessFragmentClass; // 自定义活体界面
    public Class<? extends IDTLoadingFragment> guideFragmentClass;
    public Class<? extends IDTFragment> altFragmentClass;
    public IDTUIListener customUiListener;
    public IFlowCheck flowChecker;
    public IVerifyResultCallBack verifyCallback;
    public IOcrResultCallback ocrCallback;
    public DefaultUiListener defaultUiListener = new DefaultUiListener();
    public Protocol protocol;
    public WishConfig wishConfig;
    public OSSConfig ossConfig;
    /**
     * A weak reference, so holding the config does not keep a screen context alive; appContext is
     * held strongly but only ever stores an application context.
     */
    public WeakReference<Context> contextRef;
    public Context appContext;
    public NetworkEnv networkEnv;
    /**
     * -1 is the "not computed" marker that getOssExpireTime checks; setProtocol and reset both
     * restore it so the value is computed again from the current protocol.
     */
    public long ossExpireTime = -1l;
    public String guardToken;

    /**
     * The first check avoids locking on the common path, and the second check inside the lock
     * stops two threads from each creating an instance.
     */
    public static FaceVerifyConfig getInstance() {
        if (instance == null) {
            synchronized (FaceVerifyConfig.class) {
                if (instance == null) {
                    instance = new FaceVerifyConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Most of these defaults are the same values reset restores, but channel, maxFrames and
     * captureFrames are set only here, so reset never changes them.
     */
    public FaceVerifyConfig() {
        channel = "ant";
        maxFrames = 20;
        captureFrames = 20;
        encryptionEnabled = true;
        startTime = 0;
        simpleFlag = false;
        fallbackEnabled = false;
        livenessMode = -1;
        ossExpireTime = -1l;
        bizVersion = "";
        initStatus = "";
        scanMode = "0";
        screenMode = "0";
        deviceType = "0";
    }

    /**
     * Asks RecordService to reset its log file path after each change, so log output follows the
     * new channel.
     */
    public void setChannel(String channel) {
        this.channel = channel;
        RecordService.getInstance().resetLogFilePath();
    }

    public void setForceStop(boolean forceStop) {
        this.forceStop = forceStop;
    }

    public FaceVerifyConfig setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
        return this;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    /**
     * Only a call made while startTime is 0 takes effect, so the first nonzero time wins; reset
     * sets it back to 0 for the next run.
     */
    public void setStartTimeOnce(long t) {
        if (startTime == 0) {
            startTime = t;
        }
    }

    public FaceVerifyConfig setFlowChecker(IFlowCheck flowChecker) {
        this.flowChecker = flowChecker;
        return this;
    }

    public FaceVerifyConfig setVerifyCallback(IVerifyResultCallBack verifyCallback) {
        this.verifyCallback = verifyCallback;
        return this;
    }

    public FaceVerifyConfig setOcrCallback(IOcrResultCallback ocrCallback) {
        this.ocrCallback = ocrCallback;
        return this;
    }

    public void setUiListener(IDTUIListener uiListener) {
        this.customUiListener = uiListener;
    }

    public FaceVerifyConfig setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public FaceVerifyConfig setConfigJson(String configJson) {
        this.configJson = configJson;
        return this;
    }

    /**
     * Clears the old reference before replacing it, so the old context is no longer reachable
     * through it.
     */
    public void setContext(Context context) {
        if (contextRef != null) {
            contextRef.clear();
        }
        contextRef = new WeakReference<>(context);
    }

    /**
     * The first non-null argument wins, and only its application context is kept; reset does not
     * clear it, so later calls are ignored for the life of the singleton.
     */
    public FaceVerifyConfig setAppContext(Context appContext) {
        if (this.appContext == null && appContext != null) {
            this.appContext = appContext.getApplicationContext();
        }
        return this;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getCertifyId() {
        return certifyId;
    }

    public void setCertifyId(String certifyId) {
        this.certifyId = certifyId;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    /**
     * A null or empty status is replaced with "init" and stored, so the first read after reset
     * returns "init".
     */
    public String getInitStatus() {
        if (TextUtils.isEmpty(initStatus)) {
            initStatus = "init";
        }
        return initStatus;
    }

    public void setInitStatus(String initStatus) {
        this.initStatus = initStatus;
    }

    public String getScanMode() {
        return scanMode;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setScreenMode(String screenMode) {
        this.screenMode = screenMode;
    }

    public String getScreenMode() {
        return screenMode;
    }

    public IOcrResultCallback getOcrCallback() {
        return ocrCallback;
    }

    public void setNetworkEnv(NetworkEnv env) {
        networkEnv = env;
    }

    public NetworkEnv getNetworkEnv() {
        return networkEnv;
    }

    public void setSimpleFlag(boolean simpleFlag) {
        this.simpleFlag = simpleFlag;
    }

    public boolean isSimpleFlag() {
        return simpleFlag;
    }

    public void setFallbackEnabled(boolean fallbackEnabled) {
        this.fallbackEnabled = fallbackEnabled;
    }

    public boolean isFallbackEnabled() {
        return fallbackEnabled;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    /**
     * Calls equals on channel, so channel must be non-null here; the constructor sets it to "ant".
     */
    public boolean isAntChannel() {
        return channel.equals("ant");
    }

    /**
     * Values of zero or less are ignored and the previous value stays (20 by default);
     * setCaptureFrames below follows the same rule.
     */
    public void setMaxFrames(int maxFrames) {
        if (maxFrames > 0) {
            this.maxFrames = maxFrames;
        }
    }

    public int getMaxFrames() {
        return maxFrames;
    }

    public void setCaptureFrames(int captureFrames) {
        if (captureFrames > 0) {
            this.captureFrames = captureFrames;
        }
    }

    public int getCaptureFrames() {
        return captureFrames;
    }

    /**
     * Encryption is the reverse of the upload section's encryptionDegrade flag; with no client
     * config or upload section, the current value stays (true by default and after reset).
     */
    public void loadEncryptionFlag() {
        AndroidClientConfig clientConfig = getClientConfig();
        if (clientConfig != null && clientConfig.getUpload() != null) {
            encryptionEnabled = !clientConfig.getUpload().encryptionDegrade;
        }
    }

    /**
     * A null or empty token from the fetcher leaves the cached guardToken in place, so callers get
     * the last good token rather than an empty one.
     */
    public String fetchGuardToken() {
        String tok = GuardTokenFetcher.fetchToken(certifyId);
        if (tok != null && !tok.isEmpty()) {
            guardToken = tok;
        }
        return guardToken;
    }

    public String refreshGuardToken() {
        guardToken = fetchGuardToken();
        return guardToken;
    }

    /**
     * Adds the token under the "guardToken" key by parsing configJson and serialising it again; if
     * parsing throws, configJson stays as it was and the token is still returned.
     */
    public String injectGuardToken() {
        String tok = refreshGuardToken();
        if (!TextUtils.isEmpty(configJson)) {
            try {
                JSONObject json = JSON.parseObject(configJson);
                json.put("guardToken", tok);
                configJson = json.toJSONString();
            } catch (Throwable e) {
            }
        }
        return tok;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isForceStop() {
        return forceStop;
    }

    /**
     * True if either flag is set; setForceStop and setInterrupted change them on their own, and
     * reset clears only interrupted.
     */
    public boolean shouldStop() {
        return isForceStop() || isInterrupted();
    }

    /**
     * Matches any action named "ocr" regardless of case, so "OCR" also counts; no client config or
     * an empty action list gives false.
     */
    public boolean hasOcrAction() {
        AndroidClientConfig clientConfig = getClientConfig();
        if (clientConfig == null) {
            return false;
        }
        ArrayList<SDKAction> sdkActionList = clientConfig.getSdkActionList();
        if (sdkActionList != null && sdkActionList.size() > 0) {
            for (SDKAction action : sdkActionList) {
                if ("ocr".equalsIgnoreCase(action.actionName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isUseOssAsPossible() {
        if (ossConfig != null) {
            return ossConfig.useOSSAsPossible;
        }
        return false;
    }

    /**
     * Not a plain getter: each call fetches the guard token again and rewrites configJson before
     * returning it.
     */
    public String getConfigJson() {
        injectGuardToken();
        return configJson;
    }

    /**
     * True only when the doc config and its coll section exist and opType is exactly "NFC",
     * case-sensitive.
     */
    public boolean isNfcMode() {
        AndroidDocConfig docConfig = getDocConfigOrNull();
        return docConfig != null && docConfig.getColl() != null && "NFC".equals(docConfig.getColl().opType);
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBizType() {
        return bizType;
    }

    public boolean isPureDetect() {
        return pureDetect;
    }

    /**
     * With no client config the ui type falls back to 0, so the result is false.
     */
    public boolean isSpecialUi() {
        AndroidClientConfig config = getClientConfig();
        int uiType = config != null ? config.getUi() : 0;
        int SPECIAL_UI_INT = 993;
        return uiType == SPECIAL_UI_INT;
    }

    public void setPureDetect(boolean pureDetect) {
        this.pureDetect = pureDetect;
    }

    /**
     * Created on first read; reset sets it back to null, so the next run gets a newly generated
     * id.
     */
    public String getSessionId() {
        if (sessionId == null) {
            sessionId = SessionIdGenerator.generate();
        }
        return sessionId;
    }

    public ProtocolContent getProtocolContent() {
        return protocol != null ? protocol.protocolContent : null;
    }

    public AndroidClientConfig getClientConfig() {
        ProtocolContent content = getProtocolContent();
        return content != null ? content.androidClientConfig : null;
    }

    public AndroidDocConfig getDocConfigOrNull() {
        ProtocolContent content = getProtocolContent();
        return content != null ? content.docConfig : null;
    }

    /**
     * Returns exactly what getDocConfigOrNull returns, null included.
     */
    public AndroidDocConfig getDocConfig() {
        AndroidDocConfig androidDocConfig = getDocConfigOrNull();
        if (androidDocConfig != null) {
            return androidDocConfig;
        }
        return null;
    }

    /**
     * Without protocol content the result is null; a solution config without navi falls back to
     * the client config's navi.
     */
    public NavigatePage getNavigatePage() {
        // 优先返回SolutionConfig中的Navi
        ProtocolContent content = getProtocolContent();
        NavigatePage navigatePage = null;
        if (content != null) {
            SolutionConfig solutionConfig = content.solutionConfig;
            if (solutionConfig != null) {
                navigatePage = solutionConfig.navi;
            }
            if (navigatePage == null) {
                AndroidClientConfig androidClientConfig = content.androidClientConfig;
                if (androidClientConfig != null) {
                    navigatePage = androidClientConfig.getNavi();
                }
            }
        }
        return navigatePage;
    }

    public JSONObject getExtraParams() {
        return extraParams;
    }

    /**
     * Creates the object on first use; keys in params overwrite existing keys with the same name.
     */
    public void addExtraParams(JSONObject params) {
        if (extraParams == null) {
            extraParams = new JSONObject();
        }
        extraParams.putAll(params);
    }

    /**
     * Clears the cached OSS expiry so it is computed from the new protocol. A non-empty client
     * config token is stored in FaceDataFrameInfo.info_cache ahead of the content token. When the
     * protocol or its content is null, the cache keeps its old value, but applySimpleFlags still
     * runs.
     */
    public void setProtocol(Protocol protocol) {
        this.ossExpireTime = -1;
        this.protocol = protocol;
        if (protocol != null && protocol.protocolContent != null) {
            if (protocol.protocolContent.androidClientConfig != null && !TextUtils.isEmpty(protocol.protocolContent.androidClientConfig.token)) {
                FaceDataFrameInfo.info_cache = protocol.protocolContent.androidClientConfig.token;
            } else {
                FaceDataFrameInfo.info_cache = protocol.protocolContent.token;
            }
        }
        // 根据Protocol决定是否开启simpleFlagsDetect
        applySimpleFlags();
    }

    /**
     * Turns detection off only when simpleFlags has an "enable" key whose value is false; missing
     * config, a missing key or true all turn it on.
     */
    public void applySimpleFlags() {
        AndroidClientConfig config = getClientConfig();
        if (config == null) {
            SgomInfoManager.setSimpleFlagsDetect(true);
            return;
        }
        // 默认开启
        JSONObject object = config.getSimpleFlags();
        if (object != null && object.containsKey("enable")) {
            boolean enable = object.getBooleanValue("enable");
            if (!enable) {
                SgomInfoManager.setSimpleFlagsDetect(false);
                return;
            }
        }
        SgomInfoManager.setSimpleFlagsDetect(true);
    }

    public Class<? extends IDTFragment> getFragmentClass() {
        return fragmentClass;
    }

    /**
     * Clears per-run callbacks, ids and UI settings. It leaves protocol, configJson, guardToken,
     * bizType, the main, alt and raw fragment classes, appContext, networkEnv, forceStop, debug,
     * upload and pureDetect flags, and the frame counts unchanged.
     */
    public void reset() {
        flowChecker = null;
        ocrCallback = null;
        verifyCallback = null;
        customUiListener = null;
        sessionId = null;
        extraParams = null;

        guideFragmentClass = null;
        livenessFragmentClass = null;
        wishConfig = null;
        UiConfigManager.reset();

        interrupted = false;
        simpleFlag = false;
        encryptionEnabled = true;
        fallbackEnabled = false;
        bizVersion = "";
        certifyId = "";
        startTime = 0;
        livenessMode = -1;
        ossExpireTime = -1l;
        extraData.clear();
        locale = null;
        initStatus = "";
        scanMode = "0";
        screenMode = "0";
        deviceType = "0";
        ossConfig = null;
        // Only the referent is cleared; contextRef itself stays non-null, so getContext returns
        // null until setContext is called again.
        try {
            if (contextRef != null) {
                contextRef.clear();
            }
        } catch (Throwable ignored) {
        }

        ClientConfigUtil.o00o0o0o0o();
    }

    public Class<? extends IDTFragment> getLivenessFragmentClass() {
        return livenessFragmentClass;
    }

    /**
     * A non-null class also records a customContent event with type "liveness" and the class name;
     * setGuideFragmentClass does the same with type "guide".
     */
    public void setLivenessFragmentClass(Class<? extends IDTFragment> livenessFragmentClass) {
        this.livenessFragmentClass = livenessFragmentClass;
        if (livenessFragmentClass != null) {
            RecordService.getInstance().recordEvent(2, "customContent", "type", "liveness", "msg", livenessFragmentClass.getName());
        }
    }

    public FaceVerifyConfig setGuideFragmentClass(Class<? extends IDTLoadingFragment> guideFragmentClass) {
        this.guideFragmentClass = guideFragmentClass;
        if (guideFragmentClass != null) {
            RecordService.getInstance().recordEvent(2, "customContent", "type", "guide", "msg", guideFragmentClass.getName());
        }
        return this;
    }

    /**
     * Returns the guide fragment class set through setGuideFragmentClass; there is no separate
     * loading field.
     */
    public Class<? extends IDTLoadingFragment> getLoadingFragmentClass() {
        return guideFragmentClass;
    }

    public void setAltFragmentClass(Class<? extends IDTFragment> altFragmentClass) {
        this.altFragmentClass = altFragmentClass;
    }

    public Class<? extends IDTFragment> getAltFragmentClass() {
        return altFragmentClass;
    }

    public void setRawFragmentClass(Class rawFragmentClass) {
        this.rawFragmentClass = rawFragmentClass;
    }

    public Class getRawFragmentClass() {
        return rawFragmentClass;
    }

    /**
     * Writes into the current client config's suitable map, so the value is lost when a new
     * protocol replaces it; without a client config this does nothing.
     */
    public void setSuitableType(String suitableType) {
        AndroidClientConfig clientConfig = getClientConfig();
        if (clientConfig != null) {
            clientConfig.suitable.put("suitableType", suitableType);
        }
    }

    /**
     * "0" is returned when there is no client config, no suitable map, or no "suitableType" key.
     */
    public String getSuitableType() {
        AndroidClientConfig clientConfig = getClientConfig();
        if (clientConfig != null) {
            HashMap<String, String> suitableMap = clientConfig.suitable;
            if (suitableMap != null && suitableMap.containsKey("suitableType")) {
                return clientConfig.suitable.get("suitableType");
            }
        }
        return "0";
    }

    public IDTUIListener getCustomUiListener() {
        return customUiListener;
    }

    public IDTUIListener getDefaultUiListener() {
        return defaultUiListener;
    }

    /**
     * A positive configured limit is raised to at least 10 (5 gives 10, 25 stays 25); no config,
     * no coll section, or a limit of zero or less gives 30.
     */
    public int getFrameLimit() {
        AndroidClientConfig clientConfig = getClientConfig();
        if (clientConfig != null) {
            Coll coll = clientConfig.getColl();
            if (coll != null) {
                int limit = coll.getCaptureFrameLimit();
                if (limit > 0) {
                    return Math.max(limit, 10);
                }
            }
        }
        return 30;
    }

    public WishConfig getWishConfig() {
        return wishConfig;
    }

    /**
     * Setting a non-null config first resets UiConfigManager so earlier custom UI state is not
     * mixed with the new one; passing null only clears the field.
     */
    public void setWishConfig(WishConfig wishConfig) {
        if (wishConfig != null) {
            UiConfigManager.reset();
        }
        this.wishConfig = wishConfig;
    }

    /**
     * Records a ui customContent event before the lookup; the result of isValid is not used, and
     * the message comes from whatever config UiConfigManager returns.
     */
    public String getCustomUiErrMsg(int type, String bizState) {
        RecordService.getInstance().recordEvent(2, "customContent", "type", "ui", "paramType", String.valueOf(type));
        CustomUIConfig config = UiConfigManager.getCustomUIConfig(type, bizState);
        config.isValid();
        return config.getErrMsg();
    }

    /**
     * Code Z1040 first releases listeners using the application context. The error code is always
     * recorded, and logs are flushed when file logging is off.
     */
    public void reportError(String code, String msg) {
        if ("Z1040".equals(code)) {
            ListenerReleaser.release(getInstance().ensureAppContext());
        }
        RecordService.getInstance().recordEvent(2, "sendErrorCode", "errCode", code);
        if (!RecordService.NEED_FILE_LOG) {
            RecordService.getInstance().flush(true);
        }
        // From a background thread, the callback is posted to the main looper and verifyCallback
        // is read when the post runs, so a reset in between means no result is sent; on the main
        // thread it runs at once.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (verifyCallback != null) {
                        verifyCallback.sendResAndExit(code, msg);
                    }
                }
            });
        } else {
            IVerifyResultCallBack callBack = verifyCallback;
            if (callBack != null) {
                callBack.sendResAndExit(code, msg);
            }
        }
    }

    /**
     * With no flow checker registered, the answer is false and the flow does not advance.
     */
    public boolean proceedToNextFlow(Context context, String tid, String key, Map<String, Object> paramMap) {
        if (flowChecker != null) {
            return flowChecker.gotoNextFlow(context, tid, key, paramMap);
        }
        return false;
    }

    public void setBizVersion(String bizVersion) {
        this.bizVersion = bizVersion;
    }

    public String getBizVersion() {
        return bizVersion;
    }

    /**
     * Falls back to ContextHolder's application context; the first time this fallback is needed,
     * it also reports Z1045 through reportError. That call cannot loop back here, because only
     * Z1040 reads the app context. The result can still be null if the holder has none.
     */
    public Context ensureAppContext() {
        if (appContext == null) {
            setAppContext(ContextHolder.getInstance().getAppContext());
            if (!errorReported.getAndSet(true)) {
                reportError("Z1045", null);
            }
        }
        return appContext;
    }

    public Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    public OSSConfig getOssConfig() {
        return ossConfig;
    }

    /**
     * An explicitly set ossConfig always wins. Otherwise the protocol's dt OSS config is returned
     * and its bucket name is copied into bucketName, but it is not stored as ossConfig.
     */
    public OSSConfig resolveOssConfig() {
        if (ossConfig != null) {
            return ossConfig;
        }
        OSSConfig config = getDtOssConfig();
        if (config != null) {
            bucketName = config.BucketName;
        }
        return config;
    }

    /**
     * The argument must be non-null, because its BucketName is read before anything is stored.
     */
    public void setOssConfig(OSSConfig ossConfig) {
        this.bucketName = ossConfig.BucketName;
        this.ossConfig = ossConfig;
    }

    public void putExtraData(String key, String value) {
        if (key != null) {
            extraData.put(key, value);
        }
    }

    public String getExtraData(String key) {
        return extraData.get(key);
    }

    public OSSConfig getDtOssConfig() {
        ProtocolContent content = getProtocolContent();
        return content != null ? content.dtOSSConfig : null;
    }

    /**
     * @param actionName 哪个方法中抛出异常
     * @param cost       异常前用时
     */
    public boolean checkExpired(String certifyId, String actionName, long cost) {
        // Same check as checkExpiredCertification, with no error detail, which is recorded as
        // "NULL".
        return checkExpiredCertification(certifyId, actionName, cost, null);
    }

    /**
     * @param actionName 哪个方法中抛出异常
     * @param cost       异常前用时
     * @param errMsg     异常详情
     */
    public boolean checkExpiredCertification(String certifyId, String actionName,
                                             long cost, String errMsg) {
        // Expired only when a non-empty id differs from the current one regardless of case:
        // current "abc" with "ABC" passed is not expired, and an empty or null id is never
        // expired.
        boolean isExpired = !TextUtils.isEmpty(certifyId) && !certifyId.equalsIgnoreCase(getCertifyId());
        if (isExpired) {
            RecordService.getInstance().recordEvent(4, "expiredCertification",
                    "certifyId", certifyId,
                    "actionName", actionName,
                    "cost", String.valueOf(cost),
                    "errMsg", TextUtils.isEmpty(errMsg) ? "NULL" : errMsg);
        }

        return isExpired;
    }

    /**
     * sceneEnv.sysTime is parsed as milliseconds, cut to seconds and given 900 seconds more:
     * "5000" gives 5 + 900 = 905. A zero or unparsable sysTime is logged and the value stays -1,
     * so the next call tries again.
     */
    public long getOssExpireTime() {
        // cached once computed
        if (ossExpireTime != -1) {
            return ossExpireTime;
        }
        AndroidClientConfig clientConfig = getClientConfig();
        if (clientConfig != null) {
            SceneEnv sceneEnv = clientConfig.getSceneEnv();
            if (sceneEnv != null) {
                try {
                    long sysTime = Long.parseLong(sceneEnv.sysTime);
                    if (sysTime != 0) {
                        ossExpireTime = sysTime / 1000 + 900L;
                    } else {
                        RecordService.getInstance().recordEvent(3, "ossExpiresException",
                                "errMsg", "sysTime is null");
                    }
                } catch (Throwable t) {
                    RecordService.getInstance().recordEvent(3, "ossExpiresException",
                            "errMsg", RecordService.getStackTraceString(t));
                }
            }
        }
        return ossExpireTime;
    }

    /**
     * With no client config or algorithm section, livenessMode stays -1, so the answer is false
     * and the check runs again on the next call; once the section is seen, the 1 or 0 result is
     * cached until reset.
     */
    public boolean isNearFarLiveness() {
        if (livenessMode == -1) {
            AndroidClientConfig config = getInstance().getClientConfig();
            if (config != null) {
                JSONObject algorithm = config.getAlgorithm();
                if (algorithm != null) {
                    JSONArray array = algorithm.getJSONArray("liveness_combination");
                    if (array != null && array.contains("NearFarLiveness")) {
                        livenessMode = 1;
                    } else {
                        livenessMode = 0;
                    }
                }
            }
        }
        return livenessMode == 1;
    }

    /**
     * Removes the "VerifyError|" prefix, then looks for an override in extraData, then reads the
     * dtf_code_config.json asset. The asset is checked for the exact code first, then for the code
     * with "-Android" added. A match is returned as the message followed by the code in brackets.
     * A miss is logged, and if appContext is null or the asset fails to read or parse, the
     * exception is swallowed. In both cases the extraData value, null or empty, is returned.
     */
    public String getErrorReason(String errCode) {
        if (errCode.startsWith("VerifyError|")) {
            errCode = errCode.replace("VerifyError|", "");
        }
        String errReason = FaceVerifyConfig.getInstance().getExtraData(errCode);
        if (!TextUtils.isEmpty(errReason)) {
            return errReason;
        }
        try {
            AssetManager assets = appContext.getResources().getAssets();
            JSONObject messageJson = JSON.parseObject(StreamUtil.readString(assets.open("dtf_code_config.json")));
            if (messageJson.containsKey(errCode)) {
                return messageJson.getString(errCode) + "（" + errCode + ")";
            } else if (messageJson.containsKey(errCode + "-Android")) {
                return messageJson.getString(errCode + "-Android") + "（" + errCode + ")";
            } else {
                RecordService.getInstance().recordEvent(4, "errConfigParseError", "msg", errCode + "'s reason is not exist.");
            }
        } catch (Throwable e) {
            // ignore
        }
        return errReason;
    }

}
