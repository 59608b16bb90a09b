// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule), which no registry serves.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public abstract class BaseReq {
    public static final String KEY_COMMAND_TYPE = "_dd_command_type";
    public static final String KEY_TRANSACTION = "_dd_transaction";
    public static final String KEY_APP_ID = "_dd_app_id";
    public static final String KEY_APP_PACKAGE = "_dd_app_package";

    public String mTransaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_COMMAND_TYPE, getType());
        bundle.putString(KEY_TRANSACTION, mTransaction);
    }

    public void fromBundle(Bundle bundle) {
        mTransaction = bundle.getString(KEY_TRANSACTION);
    }
}
