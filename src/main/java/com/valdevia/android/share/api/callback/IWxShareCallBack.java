package com.valdevia.android.share.api.callback;

/**
 * WeChat's answer to a request: its error code (0 for success), error text and extra data.
 */
public interface IWxShareCallBack {

    void onFinish(int code, String msg, String ext);
}
