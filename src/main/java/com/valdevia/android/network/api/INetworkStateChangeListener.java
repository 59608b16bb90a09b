/*
 * Registered through INetworkService to receive the new NetworkType when the state changes.
 */
package com.valdevia.android.network.api;

public interface INetworkStateChangeListener {
    void networkStateChanged(NetworkType type);
}
