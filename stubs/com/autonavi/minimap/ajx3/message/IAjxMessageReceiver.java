// Stand-in for the AJX3 script engine's message receiver interface (the engine is not served).
package com.autonavi.minimap.ajx3.message;

/**
 * Receives the messages that the script side sends to the app.
 */
public interface IAjxMessageReceiver {
    void onMessageReceive(String name, String args);
}
