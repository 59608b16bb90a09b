package unnamed;

/**
 * The host's access to the security config server.
 */
public interface DeviceInfo {

    /**
     * Receives the config request's HTTP code and body.
     */
    interface ConfigCallback {
        void onResponse(int code, String response);
    }

    /**
     * Requests the security SDK's config and model, telling the server the MD5s of the stored
     * ones and the SDK's version; the answer reaches callback.
     */
    void requestConfig(String configMd5, String modelMd5, String sdkVersion, ConfigCallback callback);
}
