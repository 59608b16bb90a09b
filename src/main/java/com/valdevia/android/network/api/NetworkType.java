/*
 * Kinds of connection passed to INetworkStateChangeListener.networkStateChanged.
 */
package com.valdevia.android.network.api;

public enum NetworkType {
    NONE,
    WIFI,
    MOBILE,
    OTHER
}
