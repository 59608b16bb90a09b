package com.valdevia.android.network.api;

import java.util.List;
import java.util.Map;

public interface IDownloadCallback {

    void onProgressUpdate(long newProgress, long maxProgress);

    void onStart(long contentLength, Map<String, List<String>> headers, int statusCode);

    /**
     * The result's response is the path of the written file.
     */
    void onFinish(Result result);

    /**
     * errorCode is the HTTP status other than 200, or -1 when the transfer failed; errorMessage is 0.
     */
    void onError(int errorCode, int errorMessage);
}
