// Stand-in for the Alibaba Cloud NUI speech SDK's TTS callback (see NativeNui).
package com.alibaba.idst.nui;

public interface INativeTtsCallback {

    enum TtsEvent {
        TTS_EVENT_START,
        TTS_EVENT_END,
        TTS_EVENT_CANCEL
    }

    void onTtsEventCallback(TtsEvent event, String taskId, int retCode);
}
