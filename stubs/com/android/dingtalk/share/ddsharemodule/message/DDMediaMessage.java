// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule), which no registry serves.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class DDMediaMessage {
    public String mTitle;
    public String mContent;
    public String mThumbUrl;
    public DDWebpageMessage mMediaObject;

    public void toBundle(Bundle bundle) {
        bundle.putString("_dd_title", mTitle);
        bundle.putString("_dd_content", mContent);
        bundle.putString("_dd_thumb_url", mThumbUrl);
        if (mMediaObject != null) {
            bundle.putString("_dd_webpage_url", mMediaObject.mUrl);
        }
    }

    public void fromBundle(Bundle bundle) {
        mTitle = bundle.getString("_dd_title");
        mContent = bundle.getString("_dd_content");
        mThumbUrl = bundle.getString("_dd_thumb_url");
        if (bundle.containsKey("_dd_webpage_url")) {
            mMediaObject = new DDWebpageMessage();
            mMediaObject.mUrl = bundle.getString("_dd_webpage_url");
        }
    }
}
