package com.valdevia.android.multicloud.api.bean;

/**
 * Where a cloud API is: domain (scheme and host) plus path, and the Host header to send, if any.
 */
public class ApiRequestConfig {

    private final String mDomain;
    private final String mPath;
    private final String mHost;

    public ApiRequestConfig(String domain, String path, String host) {
        this.mDomain = domain;
        this.mPath = path;
        this.mHost = host;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getPath() {
        return mPath;
    }

    public String getHost() {
        return mHost;
    }
}
