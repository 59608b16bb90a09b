package unnamed;

import android.text.TextUtils;

import com.valdevia.android.share.api.callback.IWxShareCallBack;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * 小程序跳转
 */
public final class WxMiniProgramApi extends WxBaseApi {
    /**
     * Set by doSendReq; it receives responses of type COMMAND_SENDMESSAGE_TO_WX.
     */
    public IWxShareCallBack pendingCallback;

    /**
     * Set by launchMiniProgram; it receives responses of type COMMAND_LAUNCH_WX_MINIPROGRAM.
     */
    public IWxShareCallBack miniProgramCallback;

    // ==================== 单例 ====================
    public static WxMiniProgramApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static final class SingletonHolder {
        public static final WxMiniProgramApi INSTANCE = new WxMiniProgramApi();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Each response type goes to one stored callback. The callback stays stored after it fires
        // and is replaced by the next request.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            int resultCode = baseResp.errCode;
            String resultMsg = baseResp.errStr;
            IWxShareCallBack callback = pendingCallback;
            if (callback != null) {
                callback.onFinish(resultCode, resultMsg, baseResp.transaction);
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            int resultCode = baseResp.errCode;
            String resultMsg = baseResp.errStr;
            // extMsg is read only from a WXLaunchMiniProgram.Resp; any other response passes an
            // empty string.
            String extMsg = baseResp instanceof WXLaunchMiniProgram.Resp ? ((WXLaunchMiniProgram.Resp) baseResp).extMsg : "";
            IWxShareCallBack callback = miniProgramCallback;
            if (callback != null) {
                callback.onFinish(resultCode, resultMsg, extMsg);
            }
        }
    }

    public boolean sendReq(BaseReq req, IWxShareCallBack callback) {
        return doSendReq(req, callback);
    }


    /**
     * The checks run in order and report -1 for no API, -100 if the app is not installed, -5 if
     * the API level is too low, and -1 for an empty userName. callback must be non-null. It is
     * stored only after every check passes.
     */
    public void launchMiniProgram(String userName, String path, int miniprogramType, IWxShareCallBack callback) {
        if (wxApi == null) {
            callback.onFinish(-1, "init failed", "");
            return;
        }

        if (!wxApi.isWXAppInstalled()) {
            callback.onFinish(-100, "微信未安装", "");
            return;
        }

        // An app reporting a lower supported API level than this is refused with -5.
        if (wxApi.getWXAppSupportAPI() < Build.LAUNCH_MINIPROGRAM_SUPPORTED_SDK_INT) {
            callback.onFinish(-5, "not support", "");
            return;
        }

        if (TextUtils.isEmpty(userName)) {
            callback.onFinish(-1, "userName not null", "");
            return;
        }

        miniProgramCallback = callback;

        WXLaunchMiniProgram.Req request = new WXLaunchMiniProgram.Req();
        request.userName = userName;
        // An empty path leaves request.path unset.
        if (!TextUtils.isEmpty(path)) {
            request.path = path;
        }
        request.miniprogramType = miniprogramType;
        wxApi.sendReq(request);
    }

    public final boolean doSendReq(BaseReq req, IWxShareCallBack callback) {
        // The callback is stored even when wxApi is null. callback must be non-null, because it is
        // called on that path.
        pendingCallback = callback;
        WxApi api = wxApi;
        if (api == null) {
            callback.onFinish(-1, "init failed", "");
            return false;
        }
        return api.sendReq(req);
    }

    public WxMiniProgramApi() {
    }
}
