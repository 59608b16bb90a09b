/*
 * Builds a WeiboMultiMessage from the fields, hands it to a newly created and registered Weibo
 * API, and then reports the outcome under share type 5 straight away.
 */
package unnamed;

import android.content.Context;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

/**
 * Posts to Weibo through its SDK: type 1 an image with text, type 2 a link with text. Share type 5.
 */
public class WeiboShare {
    public final String imagePath;
    public final String content;
    public final String url;
    public final boolean needToShortUrl;
    public final int type;

    public WeiboShare(String imagePath, String content, String url, boolean needToShortUrl, int type) {
        this.imagePath = imagePath;
        this.content = content;
        this.url = url;
        this.needToShortUrl = needToShortUrl;
        this.type = type;
    }

    public void share() {
        Context context = ContextHolder.getInstance().getAppContext();
        // A new API object is created and registered with the configured app key on every share.
        IWBAPI api = WBAPIFactory.createWBAPI(context);
        api.registerApp(context, AppConfig.getInstance().getWeiboAppKey());
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = new TextObject();
        message.textObject.text = content;
        // Only type 1 sends an image; any other type, 2 included, sends a web page object whose
        // description repeats the text.
        if (type == 1) {
            message.imageObject = new ImageObject();
            message.imageObject.imagePath = imagePath;
        } else {
            message.mediaObject = new WebpageObject();
            message.mediaObject.actionUrl = url;
            message.mediaObject.description = content;
        }
        boolean sent = api.shareMessage(message);
        // The result rests on shareMessage's return value alone: true is reported as 0 with an
        // empty message, and false as -1.
        ShareErrorReporter.getInstance().report(5, sent ? 0 : -1, sent ? "" : "weibo unavailable");
    }
}
