package unnamed;

import com.alibaba.mit.nui.Constants;

/**
 * Supplies the wake-word engine's audio: 16 kHz 16-bit mono PCM.
 */
public interface AudioDataListener {
    /**
     * Fills buffer with up to len bytes and returns how many it wrote.
     */
    int onAudioData(byte[] buffer, int len);

    /**
     * The engine opens, pauses or closes its audio: the recorder follows.
     */
    void onAudioStateChanged(Constants.AudioState state);
}
