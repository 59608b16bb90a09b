// Stand-in for the security defence SDK's delegate: what the app hands the SDK at init, the
// session it was configured with, where its uploads go, and its life-cycle callback.
package com.sophon.securitydefence.service;

public class SecurityDefenceDelegate {

    /** The config request's outcome: its HTTP code and body, or -1 and null for the defaults. */
    public interface SessionInfo {
        int getCode();

        String getSessionJson();
    }

    /** Receives what the SDK uploads, each as a JSON string. */
    public interface EventSink {
        void uploadSdkInfo(String jsonInfo);

        void uploadZipFile(String jsonInfo);

        void uploadAsr(String jsonInfo);
    }

    /** The SDK's life cycle: loaded by init, started by prepare, stopped by release. */
    public interface Callback {
        void onError(int errorType, String errorMessage);

        void onLoad();

        void onStart();

        void onStop();
    }

    public final SessionInfo sessionInfo;
    public final EventSink eventSink;
    public final Callback callback;

    public SecurityDefenceDelegate(SessionInfo sessionInfo, EventSink eventSink, Callback callback) {
        this.sessionInfo = sessionInfo;
        this.eventSink = eventSink;
        this.callback = callback;
    }
}
