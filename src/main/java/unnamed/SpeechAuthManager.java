/*
 * Supplies speech credentials to an AuthCallback as JSON parameter strings: getToken yields a
 * token set, and requestStsCredentials yields an STS key set on a single-thread executor. Each
 * first decrypts a copy cached in preferences and uses it if it parses, is complete and
 * isValidUntil accepts its expiry. Otherwise it fetches fresh data through INetworkService at an
 * endpoint looked up from IMultiCloudService by key. A handle method then validates the reply,
 * caches it encrypted and builds the parameters. fetchRequestCount and fetchVerifyConfig send
 * similar requests and hand back the raw data string.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.valdevia.android.multicloud.api.IMultiCloudService;
import com.valdevia.android.multicloud.api.bean.ApiRequestConfig;
import com.valdevia.android.network.api.INetworkService;
import com.valdevia.android.network.api.Result;

import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechAuthManager {

    /**
     * Preference key under which handleTokenResponse stores the encrypted token reply and getToken
     * reads it back.
     */
    private static final String ENCRYPTED_ACCESS_TOKEN = "speech_token";
    /**
     * Token and expiry parsed from the token endpoint's data string. isValidUntil compares
     * expireTime as seconds.
     */
    public static class TokenInfo {
        public String token;
        public long expireTime;

        /**
         * Returns null after logging when the text is not JSON. Absent fields become "" and 0,
         * which isInvalid rejects.
         */
        public static TokenInfo fromJson(String json) {
            try {
                JSONObject object = new JSONObject(json);
                TokenInfo tokenInfo = new TokenInfo();
                tokenInfo.token = object.optString("token");
                tokenInfo.expireTime = object.optLong("expireTime");
                return tokenInfo;
            } catch (JSONException je) {
                LogUtil.logException(je);
            }
            return null;
        }

        public boolean isInvalid() {
            return TextUtils.isEmpty(this.token) || this.expireTime == 0;
        }
    }
    /**
     * Preference key for the encrypted STS reply, written by handleStsResponse and read by
     * loadStsCredentials.
     */
    private static final String ENCRYPTED_STS_TOKEN = "tts_ticket";

    /**
     * In seconds, the unit that isValidUntil works in.
     */
    private static final long CACHE_VALID_GAP_TIME = 5 * 60;

    /**
     * Sent as sdk_code in the STS parameters only.
     */
    private static final String SDK_CODE = "software_nls_tts_offline";

    /**
     * Sent as limitScene in the bodies of fetchRequestCount and fetchVerifyConfig, and also named
     * in their sign lists.
     */
    private static final String LIMIT_SCENE = "asr_transfer";
    /**
     * STS key set parsed from the credentials endpoint's data string. Unlike in TokenInfo,
     * isInvalid ignores the expiry: a fresh reply is used whatever its expiration, while a cached
     * one must also pass isValidUntil.
     */
    public static class StsCredentials {
        public String accessKeyId;
        public String accessKeySecret;
        public String securityToken;
        public long expireTime;

        public static StsCredentials fromJson(String json) {
            try {
                JSONObject object = new JSONObject(json);
                StsCredentials credentials = new StsCredentials();
                credentials.accessKeyId = object.optString("stsAccessKeyId");
                credentials.accessKeySecret = object.optString("stsAccessKeySecret");
                credentials.securityToken = object.optString("stsToken");
                // The result of parseExpiration is divided by 1000 so that expireTime is on the
                // seconds scale that isValidUntil uses.
                credentials.expireTime = FileUtils.parseExpiration(object.optString("expiration")) / 1000;
                return credentials;
            } catch (JSONException je) {
                LogUtil.logException(je);
            }
            return null;
        }

        public boolean isInvalid() {
            return TextUtils.isEmpty(this.accessKeyId)
                    || TextUtils.isEmpty(this.accessKeySecret)
                    || TextUtils.isEmpty(this.securityToken);
        }
    }
    /**
     * Backed by a single-thread executor. requestStsCredentials posts its work here, while
     * getToken runs on the caller's thread.
     */
    public final TaskExecutor executor = IoScheduler.wrap(Executors.newSingleThreadExecutor());

    /**
     * Source of the app key, the device id and the encrypt/decrypt pair used for cached
     * credentials.
     */
    public AppConfig config = AppConfig.getInstance();

    public SpeechAuthManager() {
    }

    /**
     * Holds the shared instance. It is built when this class is initialized, which the first
     * getInstance call triggers, and class initialization runs once per class loader.
     */
    public static class InstanceHolder {

        public static final SpeechAuthManager INSTANCE = new SpeechAuthManager();

        public static SpeechAuthManager getInstance() {
            return INSTANCE;
        }
    }

    public static SpeechAuthManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Builds the JSON passed to AuthCallback on the token path: token, app key, device id and
     * workspace path. tokenInfo must not be null. On a JSONException the error is logged and the
     * fields put so far are returned.
     */
    public final String buildTokenParams(Context context, TokenInfo tokenInfo) {
        String workspace = FileUtils.getWorkspace(context);
        JSONObject object = new JSONObject();
        try {
            object.put("token", tokenInfo.token);
            object.put("app_key", config.getAppKey());
            object.put("device_id", config.getDeviceId());
            object.put("workspace", workspace);

        } catch (JSONException je) {
            LogUtil.logException(je);
        }
        return object.toString();
    }

    /**
     * Builds the STS parameter JSON. The workspace path is sent both as workspace and as
     * debug_path, and mode_type is the string "0". Like buildTokenParams, it returns a partial
     * result on a JSONException.
     */
    public final String buildStsParams(Context context, StsCredentials credentials) {
        String workspace = FileUtils.getWorkspace(context);
        JSONObject object = new JSONObject();
        try {
            object.put("ak_id", credentials.accessKeyId);
            object.put("ak_secret", credentials.accessKeySecret);
            object.put("sts_token", credentials.securityToken);

            object.put("app_key", config.getAppKey());
            object.put("device_id", config.getDeviceId());
            object.put("sdk_code", SDK_CODE);
            object.put("workspace", workspace);

            object.put("debug_path", workspace);
            object.put("mode_type", "0");
        } catch (JSONException je) {
            LogUtil.logException(je);
        }
        return object.toString();
    }

    /**
     * Returns the stored encrypted token text, with "" given as the default for a missing key.
     * Callers check it for emptiness before decrypting it.
     */
    public final String getSpeechToken() {
        return PreferenceHelper.getInstance().getString(ENCRYPTED_ACCESS_TOKEN, "");
    }

    public final String getTtsTicket() {
        return PreferenceHelper.getInstance().getString(ENCRYPTED_STS_TOKEN, "");
    }

    /**
     * The callback gets null for an empty reply, or for one that is not JSON or lacks a token or
     * expiry. Otherwise the whole reply is encrypted and saved, so getToken can later reread the
     * expiry as well, and the built parameters are passed on.
     */
    private void handleTokenResponse(AuthCallback callback, Context context, String response) {
        if (response == null || response.isEmpty()) {
            callback.onResult(null);
            return;
        }

        TokenInfo tokenInfo = TokenInfo.fromJson(response);
        if (tokenInfo == null || tokenInfo.isInvalid()) {
            callback.onResult(null);
            return;
        }

        saveSpeechToken(config.encrypt(response));
        callback.onResult(buildTokenParams(context, tokenInfo));
    }

    /**
     * Follows the same steps as handleTokenResponse for STS credentials. A fresh reply is used
     * without an isValidUntil check.
     */
    private void handleStsResponse(AuthCallback callback, Context context, String response) {
        if (response == null || response.isEmpty()) {
            callback.onResult(null);
            return;
        }

        StsCredentials stsCredentials = StsCredentials.fromJson(response);
        if (stsCredentials == null || stsCredentials.isInvalid()) {
            callback.onResult(null);
            return;
        }

        saveTtsTicket(config.encrypt(response));
        callback.onResult(buildStsParams(context, stsCredentials));
    }

    // Cached credentials count as valid until five minutes before they expire.
    public final boolean isValidUntil(long expireTime) {
        // expireTime is in seconds. With now at 10,000 s, an expiry of 10,400 gives 10,100 >
        // 10,000, so the cache is valid. An expiry of 10,300 gives 10,000, which is not greater,
        // so the data is fetched again.
        return (expireTime - CACHE_VALID_GAP_TIME) > System.currentTimeMillis() / 1000;
    }

    /**
     * Runs on the executor. Uses the cached STS credentials when they decrypt, parse, are complete
     * and are still valid. A failure at any step falls through to a network fetch whose reply goes
     * through handleStsResponse.
     */
    private void loadStsCredentials(AuthCallback callback, Context context) {
        String ticket = getTtsTicket();
        if (!TextUtils.isEmpty(ticket)) {
            StsCredentials credentials = StsCredentials.fromJson(config.decrypt(ticket));
            if (credentials != null && !credentials.isInvalid() && isValidUntil(credentials.expireTime)) {
                callback.onResult(buildStsParams(context, credentials));
                return;
            }
        }

        fetchStsCredentials(result -> handleStsResponse(callback, context, result));
    }

    /**
     * The callback gets the "data" string, or null on a non-200 status, an empty body or a code
     * other than 1. If the body is not JSON, the exception is reported and the callback gets null.
     * A missing "data" arrives as "".
     */
    public void fetchRequestCount(final StringResultCallback callback) {
        ApiRequestConfig apiConfig = ServiceLocator.get(IMultiCloudService.class)
                .getApiRequestConfigByKey("SPEECH_REQUEST_COUNT");
        // The endpoint URL is the domain plus the path from the config looked up by key. The Host
        // value is sent as a header only when it is not empty.
        String url = apiConfig.getDomain() + apiConfig.getPath();
        String host = apiConfig.getHost();
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("url", url);
            requestParams.put("method", "post");
            JSONObject body = new JSONObject();
            body.put("limitScene", LIMIT_SCENE);
            // ts is the current time in milliseconds, sent in the body.
            body.put("ts", System.currentTimeMillis());
            JSONObject aosSign = new JSONObject();
            JSONArray signArray = new JSONArray();
            signArray.put("limitScene");
            signArray.put("_yy_ts");
            aosSign.put("sign", signArray);

            requestParams.put("aosSign", aosSign);
            requestParams.put("body", body);
            if (!TextUtils.isEmpty(host)) {
                JSONObject jsonHeader = new JSONObject();
                jsonHeader.put("Host", host);
                requestParams.put("headers", jsonHeader);
            }
        } catch (JSONException je) {
            // A JSONException while building is handled, and the request is still sent with
            // whatever was put.
            ExceptionUtil.handleException(je);
        }

        ServiceLocator.get(INetworkService.class).fetch(requestParams.toString(), (Result networkResult) -> {
            // A non-200 status or an empty body gives null. optInt reads a missing or non-numeric
            // code as 0, which also gives null.
            if (networkResult.getStatusCode() == 200 && !TextUtils.isEmpty(networkResult.getResponse())) {
                try {
                    JSONObject result = new JSONObject(networkResult.getResponse());
                    int code = result.optInt("code");
                    if (code != 1) {
                        callback.onResult(null);
                        return;
                    }
                    String data = result.optString("data");
                    callback.onResult(data);
                } catch (JSONException je) {
                    ExceptionUtil.reportException(je);
                    callback.onResult(null);
                }
            } else {
                callback.onResult(null);
            }
        });
    }

    /**
     * Same callback rules as fetchRequestCount: data string, or null on failure or when the body is
     * not JSON.
     */
    public void fetchNlsToken(final StringResultCallback callback) {
        // Unlike fetchRequestCount, this sends no body and no timestamp. The reply is handled the
        // same way.
        ApiRequestConfig apiConfig = ServiceLocator.get(IMultiCloudService.class).getApiRequestConfigByKey("NLS_GET_TOKEN");
        String url = apiConfig.getDomain() + apiConfig.getPath();
        String host = apiConfig.getHost();
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("url", url);
            requestParams.put("method", "post");
            JSONObject aosSign = new JSONObject();
            JSONArray signArray = new JSONArray();
            signArray.put("_yy_eid");
            signArray.put("channel");
            aosSign.put("sign", signArray);

            requestParams.put("aosSign", aosSign);
            if (!TextUtils.isEmpty(host)) {
                JSONObject jsonHeader = new JSONObject();
                jsonHeader.put("Host", host);
                requestParams.put("headers", jsonHeader);
            }
        } catch (JSONException je) {
            ExceptionUtil.reportException(je);
        }
        ServiceLocator.get(INetworkService.class).fetch(requestParams.toString(), (Result networkResult) -> {
            if (networkResult.getStatusCode() == 200 && !TextUtils.isEmpty(networkResult.getResponse())) {
                try {
                    JSONObject result = new JSONObject(networkResult.getResponse());
                    int code = result.optInt("code");
                    if (code != 1) {
                        callback.onResult(null);
                        return;
                    }
                    String data = result.optString("data");
                    callback.onResult(data);
                } catch (JSONException je) {
                    ExceptionUtil.reportException(je);
                    callback.onResult(null);
                }
            } else {
                callback.onResult(null);
            }
        });
    }

    /**
     * Same callback rules as fetchRequestCount: data string, or null on failure or when the body is
     * not JSON.
     */
    public void fetchVerifyConfig(final StringResultCallback callback) {
        // Builds the same request as fetchRequestCount, with a fresh ts, but aimed at the
        // SPEECH_GET_VERIFY endpoint.
        ApiRequestConfig apiConfig = ServiceLocator.get(IMultiCloudService.class).getApiRequestConfigByKey("SPEECH_GET_VERIFY");
        String url = apiConfig.getDomain() + apiConfig.getPath();
        String host = apiConfig.getHost();
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("url", url);
            requestParams.put("method", "post");
            JSONObject body = new JSONObject();
            body.put("limitScene", LIMIT_SCENE);
            body.put("ts", System.currentTimeMillis());
            JSONObject aosSign = new JSONObject();
            JSONArray signArray = new JSONArray();
            signArray.put("limitScene");
            signArray.put("_yy_ts");
            aosSign.put("sign", signArray);

            requestParams.put("aosSign", aosSign);
            requestParams.put("body", body);
            if (!TextUtils.isEmpty(host)) {
                JSONObject jsonHeader = new JSONObject();
                jsonHeader.put("Host", host);
                requestParams.put("headers", jsonHeader);
            }
        } catch (JSONException je) {
            ExceptionUtil.reportException(je);
        }
        ServiceLocator.get(INetworkService.class).fetch(requestParams.toString(), (Result networkResult) -> {
            if (networkResult.getStatusCode() == 200 && !TextUtils.isEmpty(networkResult.getResponse())) {
                try {
                    JSONObject result = new JSONObject(networkResult.getResponse());
                    int code = result.optInt("code");
                    if (code != 1) {
                        callback.onResult(null);
                        return;
                    }
                    String data = result.optString("data");
                    callback.onResult(data);
                } catch (JSONException je) {
                    ExceptionUtil.reportException(je);
                    callback.onResult(null);
                }
            } else {
                callback.onResult(null);
            }
        });
    }

    /**
     * Requests STS credentials the same way fetchNlsToken requests a token, and gives the callback
     * the data string or null. It also reports each outcome to SpeechStats under requestSTS: the
     * reply's code and msg on a 200 status with a body, otherwise the status code and raw
     * response. A non-JSON body is reported as an exception instead.
     */
    public final void fetchStsCredentials(StringResultCallback callback) {
        ApiRequestConfig apiConfig = ServiceLocator.get(IMultiCloudService.class).getApiRequestConfigByKey("TTS_GET_CREDENTIALS");
        String url = apiConfig.getDomain() + apiConfig.getPath();
        String host = apiConfig.getHost();
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("url", url);
            requestParams.put("method", "post");

            JSONObject aosSign = new JSONObject();
            JSONArray signArray = new JSONArray();
            signArray.put("_yy_eid");
            signArray.put("channel");
            aosSign.put("sign", signArray);

            requestParams.put("aosSign", aosSign);
            if (!TextUtils.isEmpty(host)) {
                JSONObject header = new JSONObject();
                header.put("Host", host);
                requestParams.put("headers", header);
            }
        } catch (JSONException je) {
            ExceptionUtil.reportException(je);
        }
        ServiceLocator.get(INetworkService.class).fetch(requestParams.toString(), (Result networkResult) -> {
            if (networkResult.getStatusCode() == 200 && !TextUtils.isEmpty(networkResult.getResponse())) {
                try {
                    JSONObject result = new JSONObject(networkResult.getResponse());
                    int code = result.optInt("code");
                    String msg = result.optString("msg");
                    // Reported before the code check, so failing codes are recorded too.
                    SpeechStats.getInstance().report("requestSTS", code, msg);
                    if (code != 1) {
                        callback.onResult(null);
                        return;
                    }
                    String data = result.optString("data");
                    callback.onResult(data);
                } catch (JSONException je) {
                    ExceptionUtil.reportException(je);
                    callback.onResult(null);
                }
            } else {
                SpeechStats.getInstance().report("requestSTS", networkResult.getStatusCode(), networkResult.getResponse());
                callback.onResult(null);
            }
        });
    }

    /**
     * Runs on the caller's thread. A stored token is reused when it decrypts, parses into a
     * complete TokenInfo and isValidUntil accepts its expiry; in that case the callback runs
     * before this method returns. Otherwise a new token is fetched, and handleTokenResponse calls
     * back once the network reply arrives.
     */
    public void getToken(Context context, AuthCallback callback) {
        String accessToken = getSpeechToken();
        if (!TextUtils.isEmpty(accessToken)) {
            TokenInfo tokenInfo = TokenInfo.fromJson(config.decrypt(accessToken));
            if (tokenInfo != null && !tokenInfo.isInvalid() && isValidUntil(tokenInfo.expireTime)) {
                callback.onResult(buildTokenParams(context, tokenInfo));
                return;
            }
        }

        fetchNlsToken(result -> handleTokenResponse(callback, context, result));
    }

    /**
     * Posts the STS lookup to the single-thread executor rather than running it on the caller's
     * thread, as getToken does.
     */
    public void requestStsCredentials(Context context, AuthCallback callback) {
        executor.execute(() -> {
            loadStsCredentials(callback, context);
        });
    }

    /**
     * Stores the string as given; handleTokenResponse passes it already encrypted.
     */
    public void saveSpeechToken(String token) {
        PreferenceHelper.getInstance().putString(ENCRYPTED_ACCESS_TOKEN, token);
    }

    /**
     * Stores the string as given; handleStsResponse passes the encrypted reply.
     */
    public void saveTtsTicket(String ticket) {
        PreferenceHelper.getInstance().putString(ENCRYPTED_STS_TOKEN, ticket);
    }
}
