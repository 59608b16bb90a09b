package com.valdevia.android.share.api;

import android.app.Activity;

/**
 * The share service found through unnamed.ServiceLocator.
 */
public interface IShareApiService {

    /**
     * The DingTalk share service for the screen that DingTalk opened with its answer.
     */
    IDDShareService getDDShareService(Activity activity);
}
