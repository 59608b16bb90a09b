package com.valdevia.android.pag.api;

/**
 * Outcome of IPagService.startDownloadPag; called on a background thread.
 */
public interface IPagDownloadCallback {

    void onFinish();

    void onError();
}
