package com.valdevia.android.network.api;

/**
 * HTTP for the app. Parameters come as a JSON string.
 */
public interface INetworkService {

    /**
     * Sends the request that params describes: "url", "method" (get or post, default get), "body"
     * (an object of parameters), "headers" (an object) and "aosSign" ({"sign": [names]}), where
     * each named common parameter (_yy_ts, _yy_eid, channel) that the body lacks is added.
     * The callback runs on a background thread.
     */
    void fetch(String params, IFetchCallback callback);

    /**
     * Downloads params' "url" to its "file_path". The callback runs on a background thread.
     */
    void download(String params, IDownloadCallback callback);

    void addNetworkChangeListener(INetworkStateChangeListener listener);

    void removeNetworkChangeListener(INetworkStateChangeListener listener);
}
