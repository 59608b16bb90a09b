// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule), which no registry serves.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class SendMessageToDD {
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public DDMediaMessage mMediaMessage;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            mMediaMessage.toBundle(bundle);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            mMediaMessage = new DDMediaMessage();
            mMediaMessage.fromBundle(bundle);
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
