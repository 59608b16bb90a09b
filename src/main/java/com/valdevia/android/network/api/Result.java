package com.valdevia.android.network.api;

/**
 * Outcome of a request: the HTTP status (-1 when no response came) and the response text.
 */
public class Result {

    private final int mStatusCode;
    private final String mResponse;

    public Result(int statusCode, String response) {
        this.mStatusCode = statusCode;
        this.mResponse = response;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getResponse() {
        return mResponse;
    }
}
