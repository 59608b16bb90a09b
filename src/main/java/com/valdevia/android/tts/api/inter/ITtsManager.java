package com.valdevia.android.tts.api.inter;

import android.content.Context;

import java.util.Set;

/**
 * A TTS engine with its play queue. Texts wait until the engine is ready and play one at a time;
 * interrupt texts cut off a normal one and play before the queue.
 */
public interface ITtsManager {

    int CODE_SUCCESS = 0;
    int ERROR_NOT_READY = -1;
    int ERROR_NO_NETWORK = -2;
    int ERROR_NO_CREDENTIALS = -3;

    /** getInterruptTts: the cut-off text is dropped. */
    int INTERRUPT_DROP = 0;
    /** getInterruptTts: the cut-off text is said again after the interruption. */
    int INTERRUPT_REPLAY = 1;

    /**
     * params: the engine's init parameters as JSON ("speed", 1.0 normal), or null for defaults.
     */
    void initConfig(Context context, String params);

    void setTtsInitListener(ITtsInitListener listener);

    void setNaviPlayCallBack(INaviPlayCallback callback);

    /** Starts the engine; the init listener hears the result on the main thread. */
    void initTts();

    boolean isPlaying();

    void playSound(String text);

    void playNaviSound(String text, String msgId);

    /**
     * The text to play as an interruption now: text alone, or with INTERRUPT_REPLAY followed by
     * the normal text it cuts off.
     */
    String getInterruptTts(String text, int strategy);

    void addInterruptPlay(String text);

    void clearInterruptPlay();

    /** Drops every waiting text and stops the one playing. */
    void clear();

    /** CODE_SUCCESS, ERROR_NOT_READY, or the engine's code for a voice it lacks. */
    int setVoice(String voice);

    void addSoundPlayListener(ITtsPlayListener listener);

    /** Adds each listener of the set; a null set adds none. */
    void addSoundPlayListener(Set<ITtsPlayListener> listeners);

    void removeSoundPlayListener(ITtsPlayListener listener);

    /** The live set of play listeners. */
    Set<ITtsPlayListener> getAllPlayListener();

    void clearPlayListener();
}
