package unnamed;

import android.content.Context;

import com.valdevia.android.share.api.entity.ShareParam;
import com.valdevia.share.core.R;

/**
 * A share of the app's page (setting "share_url") under the app's name, to WeChat friend and
 * moments, DingTalk, Weibo and copy link.
 */
public class ShareRequest {
    public String title;
    public String content;
    public String url;
    public int[] types = {3, 4, 11, 7, 6};

    public ShareRequest() {
        Context context = ContextHolder.getInstance().getAppContext();
        title = context.getString(R.string.app_name);
        content = context.getString(R.string.share_app_content);
        url = AppConfig.getInstance().getShareUrl();
    }

    /**
     * The parameter of each target: WeChat (3 and 4), Weibo (5) and DingTalk (11).
     */
    public ShareParam getParam(int type) {
        if (type == 3 || type == 4) {
            ShareParam.WechatParam param = new ShareParam.WechatParam();
            param.title = title;
            param.content = content;
            param.url = url;
            return param;
        }
        if (type == 5) {
            ShareParam.WeiboParam param = new ShareParam.WeiboParam();
            param.content = title + " " + content;
            param.url = url;
            return param;
        }
        if (type == 11) {
            ShareParam.DingDingParam param = new ShareParam.DingDingParam();
            param.title = title;
            param.content = content;
            param.url = url;
            return param;
        }
        return null;
    }
}
