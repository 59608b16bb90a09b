/*
 * Bridges the DingTalk SDK to the screen that DingTalk opens. onCreate keeps the activity and
 * event, then lets the SDK read the intent with this object as the handler. The SDK's onReq and
 * onResp pass on to the event with the kept activity. onResp first stores the response, which
 * onResp(Activity) later reports as share type 11 before it closes the screen.
 */
package com.valdevia.android.share;

import android.app.Activity;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.valdevia.android.share.api.IDDShareService;
import com.valdevia.android.share.api.callback.IDdApiEvent;

import unnamed.AppConfig;
import unnamed.ShareErrorReporter;

/**
 * Reads DingTalk's answer through its SDK; the share result (type 11) goes to ShareErrorReporter.
 */
public class DDShareServiceImpl implements IDDShareService, IDDAPIEventHandler {
    private Activity activity;
    private IDdApiEvent event;
    private BaseResp resp;

    @Override
    public void onCreate(Bundle bundle, Activity activity, IDdApiEvent event) {
        this.activity = activity;
        this.event = event;
        // An intent that the SDK does not handle closes the screen at once.
        if (!DDShareApiFactory.createDDShareApi(activity, AppConfig.getInstance().getDdAppId())
                .handleIntent(activity.getIntent(), this)) {
            activity.finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        event.onReq(activity);
    }

    @Override
    public void onResp(BaseResp resp) {
        // It is stored before the event is told, so that onResp(Activity) has the code and text to
        // report.
        this.resp = resp;
        event.onResp(activity);
    }

    @Override
    public void onReq(Activity activity) {
        activity.finish();
    }

    @Override
    public void onResp(Activity activity) {
        ShareErrorReporter.getInstance().report(11, resp.mErrCode, resp.mErrStr);
        activity.finish();
    }

    /**
     * The answer screen closes without an animation.
     */
    @Override
    public void finish(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }
}
