// Stand-in for the speech engine SDK's engine (com.alibaba.mit.nui.NativeNui): takes JSON init
// parameters with credentials and a readable model file; a dialog pulls 16 kHz 16-bit PCM through
// the callback on its own thread and reports the main wake word of the start parameters
// (EVENT_WUW_TRUSTED with {"word": ...}) once a frame is not silence. Codes follow the SDK's.
package com.alibaba.mit.nui;

import java.io.File;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeNui {

    private static final int SUCCESS = 0;
    private static final int ILLEGAL_PARAM = 240002;
    private static final int ILLEGAL_INIT_PARAM = 240003;
    private static final int NECESSARY_PARAM_LACK = 240004;
    private static final int SDK_NOT_INIT = 240011;
    private static final int FILE_ACCESS_FAIL = 240021;

    // 20 ms of 16 kHz 16-bit mono audio.
    private static final int FRAME_BYTES = 640;
    private static final int FRAME_MS = 20;
    // A frame whose peak sample stays below this is silence.
    private static final int SPEECH_PEAK = 1000;

    private INativeNuiCallback callback;
    private String wakeWord = "";
    private boolean singleRound;
    private Dialog dialog;

    public synchronized int initialize(INativeNuiCallback callback, String params, Constants.LogLevel level,
            boolean saveLog) {
        JSONObject init;
        try {
            init = new JSONObject(params);
        } catch (JSONException e) {
            return ILLEGAL_INIT_PARAM;
        }
        // Sign-in: the app key and either a token or the three STS credentials.
        boolean credentials = !init.optString("token").isEmpty()
                || (!init.optString("ak_id").isEmpty() && !init.optString("ak_secret").isEmpty()
                && !init.optString("sts_token").isEmpty());
        if (callback == null || init.optString("app_key").isEmpty() || !credentials) {
            return NECESSARY_PARAM_LACK;
        }
        String model = init.optString("upgrade_file");
        if (!model.isEmpty() && !new File(model).canRead()) {
            return FILE_ACCESS_FAIL;
        }
        this.callback = callback;
        return SUCCESS;
    }

    public synchronized int setParams(String params) {
        if (callback == null) {
            return SDK_NOT_INIT;
        }
        try {
            JSONObject root = new JSONObject(params);
            singleRound = "true".equals(root.optString("single_round"));
            JSONArray words = root.optJSONArray("wuw");
            for (int i = 0; words != null && i < words.length(); i++) {
                JSONObject word = words.getJSONObject(i);
                if ("main".equals(word.optString("type"))) {
                    wakeWord = word.optString("name");
                }
            }
            return SUCCESS;
        } catch (JSONException e) {
            return ILLEGAL_PARAM;
        }
    }

    public synchronized int startDialog(Constants.VadMode mode, String dialogParams) {
        if (callback == null) {
            return SDK_NOT_INIT;
        }
        if (wakeWord.isEmpty()) {
            return NECESSARY_PARAM_LACK;
        }
        endDialog(false);
        dialog = new Dialog(callback, wakeWord, singleRound);
        new Thread(dialog, "nui-dialog").start();
        return SUCCESS;
    }

    /** Ends the dialog after the frame in hand. */
    public synchronized int stopDialog() {
        return callback == null ? SDK_NOT_INIT : endDialog(false);
    }

    /** Ends the dialog at once, dropping the frame in hand. */
    public synchronized int cancelDialog() {
        return callback == null ? SDK_NOT_INIT : endDialog(true);
    }

    public synchronized int release() {
        endDialog(true);
        callback = null;
        return SUCCESS;
    }

    private int endDialog(boolean cancel) {
        if (dialog != null) {
            dialog.cancelled |= cancel;
            dialog.active = false;
            dialog = null;
        }
        return SUCCESS;
    }

    private static final class Dialog implements Runnable {
        private final INativeNuiCallback callback;
        private final String word;
        private final boolean singleRound;
        volatile boolean active = true;
        volatile boolean cancelled;

        Dialog(INativeNuiCallback callback, String word, boolean singleRound) {
            this.callback = callback;
            this.word = word;
            this.singleRound = singleRound;
        }

        @Override
        public void run() {
            callback.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
            byte[] frame = new byte[FRAME_BYTES];
            while (active) {
                int len = callback.onNuiNeedAudioData(frame, frame.length);
                if (len <= 0) {
                    try {
                        Thread.sleep(FRAME_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                } else if (!cancelled && isSpeech(frame, len)) {
                    KwsResult result = new KwsResult();
                    result.kws = new JSONObject(Collections.singletonMap("word", word)).toString();
                    callback.onNuiEventCallback(Constants.NuiEvent.EVENT_WUW_TRUSTED, 0, 0, result, null);
                    if (singleRound) {
                        break;
                    }
                }
            }
            callback.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
        }

        /**
         * Any frame holding a sample of magnitude 1000 or more counts as hearing the wake word in
         * this stub, whereas the SDK reports the word only when its keyword engine recognises it
         * in the audio.
         */
        private static boolean isSpeech(byte[] pcm, int len) {
            for (int i = 0; i + 1 < len; i += 2) {
                int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                if (Math.abs(sample) >= SPEECH_PEAK) {
                    return true;
                }
            }
            return false;
        }
    }
}
