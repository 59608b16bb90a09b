// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WBAPIFactory {

    public static IWBAPI createWBAPI(Context context) {
        return new WBAPI(context);
    }

    static class WBAPI implements IWBAPI {
        static final String WEIBO_PACKAGE = "com.sina.weibo";
        static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

        private final Context context;
        private String appKey;

        WBAPI(Context context) {
            this.context = context;
        }

        @Override
        public void registerApp(Context context, String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean shareMessage(WeiboMultiMessage message) {
            if (TextUtils.isEmpty(appKey)) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            Intent intent = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("_weibo_appKey", appKey)
                    .putExtra("_weibo_appPackage", context.getPackageName());
            if (message.textObject != null) {
                intent.putExtra("_weibo_message_text", message.textObject.text);
            }
            if (message.imageObject != null) {
                intent.putExtra("_weibo_message_image_path", message.imageObject.imagePath);
            }
            if (message.mediaObject != null) {
                intent.putExtra("_weibo_message_media_url", message.mediaObject.actionUrl)
                        .putExtra("_weibo_message_media_title", message.mediaObject.title)
                        .putExtra("_weibo_message_media_description", message.mediaObject.description);
            }
            context.startActivity(intent);
            return true;
        }
    }
}
