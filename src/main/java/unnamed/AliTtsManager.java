/*
 * Drives the NUI engine for BaseTtsManager. Init checks the network and fetches credentials, then
 * starts the engine through MainScheduler and applies the speed and the stored voice. Engine
 * events become start and end callbacks by task id. Speak, stop and voice changes pass straight to
 * the engine.
 */
package unnamed;

import com.alibaba.idst.nui.INativeTtsCallback;
import com.alibaba.idst.nui.NativeNui;
import com.autonavi.utils.device.NetworkUtil;

import java.util.concurrent.TimeUnit;

/**
 * The cloud TTS engine's manager. Its init needs a network and the STS credentials that
 * SpeechAuthManager gives; the voice is kept in the preferences ("aliTtsVoice", "aijia" first).
 */
public class AliTtsManager extends BaseTtsManager {

    private static final String VOICE_KEY = "aliTtsVoice";

    private final NativeNui nui = new NativeNui();

    /**
     * Any event other than start ends the task; only TTS_EVENT_END counts as completed, and every
     * other event reports completed false.
     */
    private final INativeTtsCallback events = (event, taskId, retCode) -> {
        if (event == INativeTtsCallback.TtsEvent.TTS_EVENT_START) {
            onSpeakStart(taskId);
        } else {
            onSpeakEnd(taskId, event == INativeTtsCallback.TtsEvent.TTS_EVENT_END);
        }
    };

    @Override
    public void initTts() {
        if (!NetworkUtil.isNetworkConnected(context)) {
            onInitResult(false, ERROR_NO_NETWORK, "no network");
            return;
        }
        // The credential answer is rescheduled with zero delay, so startNui runs through
        // MainScheduler and not on the thread that delivered the ticket.
        SpeechAuthManager.getInstance().requestStsCredentials(context, ticket ->
                MainScheduler.getInstance().schedule(() -> startNui(ticket), 0, TimeUnit.MILLISECONDS));
    }

    private void startNui(String ticket) {
        if (ticket == null) {
            onInitResult(false, ERROR_NO_CREDENTIALS, "no sts credentials");
            return;
        }
        int code = nui.tts_initialize(events, ticket);
        if (code == NativeNui.SUCCESS) {
            nui.setparamTts("speed_level", String.valueOf(speed));
            nui.setparamTts("font_name", Prefs.getInstance().getString(VOICE_KEY, "aijia"));
        }
        onInitResult(code == NativeNui.SUCCESS, code, code == NativeNui.SUCCESS ? "" : "engine init failed");
    }

    @Override
    protected int speak(String id, String text) {
        return nui.startTts(id, text);
    }

    @Override
    protected void stopSpeaking(String id) {
        nui.cancelTts(id);
    }

    @Override
    protected int applyVoice(String voice) {
        int code = nui.setparamTts("font_name", voice);
        // The voice is saved only when the engine accepts it, so a rejected name never becomes the
        // font for the next init.
        if (code == NativeNui.SUCCESS) {
            Prefs.getInstance().putString(VOICE_KEY, voice);
        }
        return code;
    }
}
