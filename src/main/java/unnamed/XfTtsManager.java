/*
 * Wraps an iFlytek SpeechSynthesizer behind BaseTtsManager's hooks. initTts creates the
 * synthesizer and reports the engine's init code through onInitResult. speak starts an utterance
 * and relays its begin and completion to onSpeakStart and onSpeakEnd under the caller's id.
 * stopSpeaking and applyVoice act on the same synthesizer field, which only initTts sets, so
 * initTts must run before any of them.
 */
package unnamed;

import com.iflytek.cloud.SpeechSynthesizer;

/**
 * The offline TTS engine's manager, the fallback: its init needs no network or credentials.
 */
public class XfTtsManager extends BaseTtsManager {

    private SpeechSynthesizer synthesizer;

    @Override
    public void initTts() {
        synthesizer = SpeechSynthesizer.createSynthesizer(context, code -> {
            if (code == SpeechSynthesizer.SUCCESS) {
                // The engine's speed runs from 1 to 100, 50 being normal.
                synthesizer.setParameter("speed", String.valueOf(Math.round(speed * 50)));
            }
            // Success passes the engine code with an empty message; any other code is passed
            // through unchanged with a fixed failure message.
            onInitResult(code == SpeechSynthesizer.SUCCESS, code, code == SpeechSynthesizer.SUCCESS ? "" : "engine init failed");
        });
    }

    @Override
    protected int speak(String id, String text) {
        return synthesizer.startSpeaking(text, new SpeechSynthesizer.SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                onSpeakStart(id);
            }

            @Override
            public void onCompleted(int errorCode) {
                onSpeakEnd(id, errorCode == SpeechSynthesizer.SUCCESS);
            }
        });
    }

    @Override
    protected void stopSpeaking(String id) {
        synthesizer.stopSpeaking();
    }

    @Override
    protected int applyVoice(String voice) {
        // setParameter answers with a boolean, mapped here to the engine's own success or
        // invalid-parameter code so callers get the same kind of int as from speak.
        return synthesizer.setParameter("voice_name", voice) ? SpeechSynthesizer.SUCCESS : SpeechSynthesizer.ERROR_INVALID_PARAM;
    }
}
