// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule), which no registry serves.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;

public interface IDDShareApi {

    boolean isDDAppInstalled();

    /**
     * Hands the request to DingTalk; false when DingTalk is not installed.
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads the request or response that DingTalk opened the app's ddshare.DDShareActivity with;
     * false when the intent holds none.
     */
    boolean handleIntent(Intent intent, IDDAPIEventHandler handler);
}
