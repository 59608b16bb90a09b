package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's WeChat API, registered with the app id from the setting "wx_app_id".
 */
public class WxApi {
    private static WxApi sInstance;

    public final IWXAPI api;

    private WxApi(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    /**
     * Null until the app context is set, or when no app id is set.
     */
    public static synchronized WxApi getInstance() {
        if (sInstance == null) {
            Context context = ContextHolder.getInstance().getAppContext();
            String appId = context == null ? null : AppConfig.getInstance().getWxAppId();
            if (!TextUtils.isEmpty(appId)) {
                sInstance = new WxApi(context, appId);
            }
        }
        return sInstance;
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    public int getWXAppSupportAPI() {
        return api.getWXAppSupportAPI();
    }

    public boolean sendReq(BaseReq req) {
        return api.sendReq(req);
    }

    /**
     * Reads WeChat's answer from the intent it opened wxapi.WXEntryActivity with.
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return api.handleIntent(intent, handler);
    }
}
