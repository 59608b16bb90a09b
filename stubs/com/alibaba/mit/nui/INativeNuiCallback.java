// Stand-in for the speech engine SDK's callback (com.alibaba.mit.nui.INativeNuiCallback).
package com.alibaba.mit.nui;

public interface INativeNuiCallback {

    void onNuiEventCallback(Constants.NuiEvent event, int resultCode, int arg2, KwsResult kwsResult,
            AsrResult asrResult);

    /**
     * Fills buffer with up to len bytes of 16 kHz 16-bit mono PCM; returns how many it wrote.
     */
    int onNuiNeedAudioData(byte[] buffer, int len);

    void onNuiAudioStateChanged(Constants.AudioState state);

    void onNuiAudioRMSChanged(float rms);

    void onNuiVprEventCallback(Constants.NuiVprEvent event);
}
