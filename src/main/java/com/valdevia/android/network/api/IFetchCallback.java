/*
 * Receives the single Result of an INetworkService.fetch call.
 */
package com.valdevia.android.network.api;

public interface IFetchCallback {
    void onFinish(Result result);
}
