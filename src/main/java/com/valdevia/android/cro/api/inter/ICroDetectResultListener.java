package com.valdevia.android.cro.api.inter;

/**
 * Receives the CRO recognizer's detect results, each a JSON string.
 */
public interface ICroDetectResultListener {
    void onDetectResult(String result);
}
