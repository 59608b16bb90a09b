package com.valdevia.android.share.api;

import android.app.Activity;
import android.os.Bundle;

import com.valdevia.android.share.api.callback.IDdApiEvent;

/**
 * Reads DingTalk's answer for the screen that DingTalk opened (ddshare.DDShareActivity).
 */
public interface IDDShareService {

    /**
     * Reads the activity's intent; a request or response found there is announced to event.
     */
    void onCreate(Bundle bundle, Activity activity, IDdApiEvent event);

    /**
     * Handles the request that DingTalk sent, then closes the activity.
     */
    void onReq(Activity activity);

    /**
     * Hands DingTalk's share result on to the status callback, then closes the activity.
     */
    void onResp(Activity activity);

    /**
     * Runs while the activity finishes.
     */
    void finish(Activity activity);
}
