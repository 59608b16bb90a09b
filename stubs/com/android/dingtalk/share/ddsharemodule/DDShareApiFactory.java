// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule), which no registry serves.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public class DDShareApiFactory {

    public static IDDShareApi createDDShareApi(Context context, String appId) {
        return new DDShareApi(context, appId);
    }

    static class DDShareApi implements IDDShareApi {
        static final String DD_PACKAGE = "com.alibaba.android.rimet";
        static final String ACTION_SHARE = "com.alibaba.android.rimet.action.SHARE";

        private final Context context;
        private final String appId;

        DDShareApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isDDAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(DD_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isDDAppInstalled()) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            bundle.putString(BaseReq.KEY_APP_ID, appId);
            bundle.putString(BaseReq.KEY_APP_PACKAGE, context.getPackageName());
            context.startActivity(new Intent(ACTION_SHARE).setPackage(DD_PACKAGE)
                    .putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
            Bundle bundle = intent == null ? null : intent.getExtras();
            if (bundle == null || bundle.getInt(BaseReq.KEY_COMMAND_TYPE) != SendMessageToDD.TYPE) {
                return false;
            }
            if (bundle.containsKey(BaseResp.KEY_ERR_CODE)) {
                SendMessageToDD.Resp resp = new SendMessageToDD.Resp();
                resp.fromBundle(bundle);
                handler.onResp(resp);
            } else {
                SendMessageToDD.Req req = new SendMessageToDD.Req();
                req.fromBundle(bundle);
                handler.onReq(req);
            }
            return true;
        }
    }
}
