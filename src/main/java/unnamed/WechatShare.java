/*
 * Turns one WeChat share parameter into a SendMessageToWX request and sends it through
 * WxMiniProgramApi's wxApi. The constructor overload fixes the share type, and the type picks the
 * scene, while buildMediaObject picks the message body. A missing app, a request that was not sent
 * and WeChat's answer are all passed to ShareErrorReporter.report under that type.
 */
package unnamed;

import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.valdevia.android.share.api.entity.ShareData;

/**
 * Shares to a WeChat friend (share type 3) or to the moments (type 4) through the WeChat SDK: text
 * when isWord, else the image at bigBitmapPath, else a friend's mini program, else the web page.
 * WeChat's answer reaches ShareErrorReporter through WxMiniProgramApi.
 */
public class WechatShare {
    public final ShareData.WechatBaseParam param;
    public final int type;

    public WechatShare(ShareData.WechatFriendParam param) {
        this.param = param;
        this.type = 3;
    }

    public WechatShare(ShareData.WechatCircleParam param) {
        this.param = param;
        this.type = 4;
    }

    public void share() {
        WxMiniProgramApi sender = WxMiniProgramApi.getInstance();
        // A null wxApi counts as WeChat missing; reporting -1 still lets the finish callback run.
        if (sender.wxApi == null || !sender.wxApi.isWXAppInstalled()) {
            ShareErrorReporter.getInstance().report(type, -1, "wechat not installed");
            return;
        }
        WXMediaMessage message = new WXMediaMessage(buildMediaObject());
        message.title = param.title;
        message.description = param.content;
        if (param.imgBitmap != null) {
            message.setThumbImage(param.imgBitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // Type 4 posts to the moments timeline and type 3 to a chat session.
        req.scene = type == 4 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // WeChat's answer code goes through report, which passes on 0 and -2 as success and cancel
        // and any other code as -1.
        boolean sent = sender.sendReq(req,
                (code, msg, ext) -> ShareErrorReporter.getInstance().report(type, code, msg));
        // A request that was not sent is reported as a failure here.
        if (!sent) {
            ShareErrorReporter.getInstance().report(type, -1, "wechat send failed");
        }
    }

    private WXMediaMessage.IMediaObject buildMediaObject() {
        // The checks run in order, so isWord wins over an image path, and a friend param with a
        // mini program name still posts an image when bigBitmapPath is set.
        if (param.isWord) {
            return new WXTextObject(param.content);
        }
        if (!TextUtils.isEmpty(param.bigBitmapPath)) {
            WXImageObject image = new WXImageObject();
            image.imagePath = param.bigBitmapPath;
            return image;
        }
        if (param instanceof ShareData.WechatFriendParam
                && !TextUtils.isEmpty(((ShareData.WechatFriendParam) param).wxMiniprogramUserName)) {
            ShareData.WechatFriendParam friend = (ShareData.WechatFriendParam) param;
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = friend.url;
            miniProgram.userName = friend.wxMiniprogramUserName;
            miniProgram.path = friend.wxMiniprogramPath;
            miniProgram.miniprogramType = friend.wxMiniprogramType;
            return miniProgram;
        }
        // Moments shares, and friend shares without a mini program user name, fall back to the web
        // page at param.url.
        return new WXWebpageObject(param.url);
    }
}
