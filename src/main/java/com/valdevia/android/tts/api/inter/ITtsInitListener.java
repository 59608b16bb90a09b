package com.valdevia.android.tts.api.inter;

/**
 * Hears how a TTS engine's init ended: success, the engine's code (0 on success) and a message.
 */
public interface ITtsInitListener {
    void onFinish(boolean success, int code, String msg);
}
