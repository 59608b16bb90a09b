package com.valdevia.android.share.api.callback;

import android.app.Activity;

/**
 * Told when DingTalk's intent held a request or a response.
 */
public interface IDdApiEvent {

    void onReq(Activity activity);

    void onResp(Activity activity);
}
