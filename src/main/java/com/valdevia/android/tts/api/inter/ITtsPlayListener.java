package com.valdevia.android.tts.api.inter;

/**
 * Hears each text an engine plays: its start, then its end (completed false when it was stopped).
 */
public interface ITtsPlayListener {
    void onPlayStart(String text);

    void onPlayEnd(String text, boolean completed);
}
