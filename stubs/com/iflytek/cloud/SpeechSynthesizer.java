// Stand-in for the iFlytek MSC SDK's offline speech synthesizer, which can't be had here. Init
// reports on the main looper; it "plays" one text at a time, reporting the begin on the main
// looper and the completion once the text's speaking time (150 ms a character at speed 50) has
// passed, or an error code when stopped.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class SpeechSynthesizer {

    public static final int SUCCESS = 0;
    public static final int ERROR_INVALID_PARAM = 20012;
    public static final int ERROR_INTERRUPT = 20017;
    public static final int ERROR_ENGINE_INIT = 21002;

    private static final long CHAR_MS = 150;
    private static final List<String> VOICES = Arrays.asList("xiaoyan", "xiaofeng", "xiaomei");

    public interface InitListener {
        void onInit(int code);
    }

    public interface SynthesizerListener {
        void onSpeakBegin();

        void onCompleted(int errorCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int speed = 50;
    private SynthesizerListener speaking;
    private Runnable begin;
    private Runnable end;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        int code = context != null ? SUCCESS : ERROR_ENGINE_INIT;
        synthesizer.handler.post(() -> listener.onInit(code));
        return synthesizer;
    }

    /**
     * "voice_name": one of the engine's voices; "speed": 1 to 100.
     */
    public synchronized boolean setParameter(String key, String value) {
        if ("voice_name".equals(key)) {
            return VOICES.contains(value);
        }
        if ("speed".equals(key)) {
            try {
                int s = Integer.parseInt(value);
                if (s >= 1 && s <= 100) {
                    speed = s;
                    return true;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    /**
     * Plays text, stopping the one playing.
     */
    public synchronized int startSpeaking(String text, SynthesizerListener listener) {
        if (TextUtils.isEmpty(text)) {
            return ERROR_INVALID_PARAM;
        }
        stopSpeaking();
        speaking = listener;
        begin = listener::onSpeakBegin;
        end = () -> {
            synchronized (this) {
                speaking = null;
            }
            listener.onCompleted(SUCCESS);
        };
        handler.post(begin);
        handler.postDelayed(end, text.length() * CHAR_MS * 50 / speed);
        return SUCCESS;
    }

    public synchronized void stopSpeaking() {
        if (speaking == null) {
            return;
        }
        handler.removeCallbacks(begin);
        handler.removeCallbacks(end);
        SynthesizerListener listener = speaking;
        speaking = null;
        handler.post(() -> listener.onCompleted(ERROR_INTERRUPT));
    }
}
