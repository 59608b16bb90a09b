// Stand-in for the Alibaba Cloud NUI speech SDK's TTS engine (NativeNui in TTS mode), which
// can't be had here. It starts only with a ticket holding STS credentials, the app key, the device
// id and an existing workspace, and "plays" one text at a time: it reports the start on the main
// looper, then the end once the text's speaking time (150 ms a character at speed 1) has passed.
package com.alibaba.idst.nui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeNui {

    public static final int SUCCESS = 0;
    public static final int ERROR_INVALID_PARAM = 140001;
    public static final int ERROR_AUTH = 140002;
    public static final int ERROR_WORKSPACE = 140003;
    public static final int ERROR_NOT_INIT = 140004;

    private static final long CHAR_MS = 150;
    private static final List<String> VOICES = Arrays.asList("aijia", "aicheng", "xiaoyun", "xiaogang");
    private static final String[] TICKET_KEYS = {"ak_id", "ak_secret", "sts_token", "app_key", "device_id"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private INativeTtsCallback callback;
    private float speedLevel = 1f;
    private String playing;
    private Runnable start;
    private Runnable end;

    public synchronized int tts_initialize(INativeTtsCallback callback, String ticket) {
        JSONObject t;
        try {
            t = new JSONObject(ticket);
        } catch (JSONException | NullPointerException e) {
            return ERROR_INVALID_PARAM;
        }
        for (String key : TICKET_KEYS) {
            if (TextUtils.isEmpty(t.optString(key))) {
                return ERROR_AUTH;
            }
        }
        if (!new File(t.optString("workspace")).isDirectory()) {
            return ERROR_WORKSPACE;
        }
        this.callback = callback;
        return SUCCESS;
    }

    /**
     * "font_name": one of the engine's voices; "speed_level": 0.5 to 2.
     */
    public synchronized int setparamTts(String param, String value) {
        if (callback == null) {
            return ERROR_NOT_INIT;
        }
        if ("font_name".equals(param) && VOICES.contains(value)) {
            return SUCCESS;
        }
        if ("speed_level".equals(param)) {
            try {
                float speed = Float.parseFloat(value);
                if (speed >= 0.5f && speed <= 2f) {
                    speedLevel = speed;
                    return SUCCESS;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return ERROR_INVALID_PARAM;
    }

    /**
     * Plays text under taskId, cancelling the one playing.
     */
    public synchronized int startTts(String taskId, String text) {
        if (callback == null) {
            return ERROR_NOT_INIT;
        }
        if (TextUtils.isEmpty(text)) {
            return ERROR_INVALID_PARAM;
        }
        cancelTts(playing);
        INativeTtsCallback cb = callback;
        playing = taskId;
        start = () -> cb.onTtsEventCallback(INativeTtsCallback.TtsEvent.TTS_EVENT_START, taskId, SUCCESS);
        end = () -> {
            synchronized (this) {
                playing = null;
            }
            cb.onTtsEventCallback(INativeTtsCallback.TtsEvent.TTS_EVENT_END, taskId, SUCCESS);
        };
        handler.post(start);
        handler.postDelayed(end, (long) (text.length() * CHAR_MS / speedLevel));
        return SUCCESS;
    }

    public synchronized int cancelTts(String taskId) {
        if (playing == null || !playing.equals(taskId)) {
            return SUCCESS;
        }
        handler.removeCallbacks(start);
        handler.removeCallbacks(end);
        playing = null;
        INativeTtsCallback cb = callback;
        handler.post(() -> cb.onTtsEventCallback(INativeTtsCallback.TtsEvent.TTS_EVENT_CANCEL, taskId, SUCCESS));
        return SUCCESS;
    }
}
