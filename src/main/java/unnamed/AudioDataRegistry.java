package unnamed;

import android.util.SparseArray;

import com.valdevia.android.record.api.bean.AudioData;

/**
 * The recordings' AudioData, each under the handle it was given.
 */
public final class AudioDataRegistry {

    private static final AudioDataRegistry INSTANCE = new AudioDataRegistry();

    private final SparseArray<AudioData> mAudioData = new SparseArray<>();
    private int mCurHandle;

    private AudioDataRegistry() {
    }

    public static AudioDataRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Moves to a new handle and returns it.
     */
    public synchronized int updateCurHandle() {
        return ++mCurHandle;
    }

    public synchronized void putAudioDataToSparseArray(int handle, AudioData audioData) {
        mAudioData.put(handle, audioData);
    }
}
