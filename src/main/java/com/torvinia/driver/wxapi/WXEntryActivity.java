/*
 * An activity that hands each incoming intent, both at creation and when reused, to WxApi for
 * parsing and then closes itself at once. WxApi calls back onReq or onResp on this activity.
 */
package com.torvinia.driver.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import unnamed.WxApi;
import unnamed.WxMiniProgramApi;

/**
 * What WeChat opens with its answer: the answer goes to WxMiniProgramApi.onResp.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one the
        // activity started with.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WxApi api = WxApi.getInstance();
        if (api != null) {
            api.handleIntent(intent, this);
        }
        // finish runs whether or not WxApi has an instance, so the activity closes in either case.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WxMiniProgramApi.getInstance().onResp(resp);
    }
}
