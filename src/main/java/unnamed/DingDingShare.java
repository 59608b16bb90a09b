/*
 * Builds a DingTalk web-page message from param and sends it through a share API made from the app
 * context and AppConfig's app id. convertParam copies the ShareParam fields into the ShareData
 * form that the constructor takes. If DingTalk is not installed or the send fails, share() reports
 * -1 with a reason to ShareErrorReporter and does nothing further.
 */
package unnamed;

import android.content.Context;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.valdevia.android.share.api.entity.ShareData;
import com.valdevia.android.share.api.entity.ShareParam;

/**
 * Shares a web page to DingTalk (share type 11). DingTalk answers through ddshare.DDShareActivity.
 */
public class DingDingShare {
    public final ShareData.DingDingParam param;

    public DingDingShare(ShareData.DingDingParam param) {
        this.param = param;
    }

    public static ShareData.DingDingParam convertParam(ShareParam.DingDingParam dingParam) {
        ShareData.DingDingParam param = new ShareData.DingDingParam();
        param.needToShortUrl = dingParam.needToShortUrl;
        param.title = dingParam.title;
        param.content = dingParam.content;
        param.url = dingParam.url;
        param.imgUrl = dingParam.imgUrl;
        return param;
    }

    public void share() {
        Context context = ContextHolder.getInstance().getAppContext();
        IDDShareApi api = DDShareApiFactory.createDDShareApi(context, AppConfig.getInstance().getDdAppId());
        // Checked before the message is built, so nothing is sent when DingTalk is missing.
        if (!api.isDDAppInstalled()) {
            ShareErrorReporter.getInstance().report(11, -1, "dingtalk not installed");
            return;
        }
        DDWebpageMessage page = new DDWebpageMessage();
        page.mUrl = param.url;
        DDMediaMessage message = new DDMediaMessage();
        // The page object carries only the URL; the title, content and thumbnail URL go on the
        // media message that wraps it.
        message.mMediaObject = page;
        message.mTitle = param.title;
        message.mContent = param.content;
        message.mThumbUrl = param.imgUrl;
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = message;
        // Only a false result is reported here; a successful send is reported nowhere in this
        // method.
        if (!api.sendReq(req)) {
            ShareErrorReporter.getInstance().report(11, -1, "dingtalk send failed");
        }
    }
}
