package unnamed;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Base of the WeChat request senders; wxapi.WXEntryActivity hands WeChat's answers to onResp.
 */
public abstract class WxBaseApi {
    /**
     * Null when WeChat cannot be set up (see WxApi.getInstance).
     */
    public WxApi wxApi = WxApi.getInstance();

    public abstract void onResp(BaseResp baseResp);
}
