package com.valdevia.android.tts.api.inter;

/**
 * Hears the end of each navigation sound by its message id: completed, or stopped or dropped unplayed.
 */
public interface INaviPlayCallback {
    void onPlayEnd(String msgId, boolean completed);
}
