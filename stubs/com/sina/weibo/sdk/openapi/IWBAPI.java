// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public interface IWBAPI {

    void registerApp(Context context, String appKey);

    /**
     * Hands the message to the Weibo app's composer; false when no app key is registered or Weibo
     * is not installed.
     */
    boolean shareMessage(WeiboMultiMessage message);
}
