package unnamed;

/**
 * Attached to the host's recorder: hands each segment's sequence info and each recorded sample
 * to SecurityManager, the samples also as ASR samples while ASR is on.
 */
public class RecordHelper {
    private volatile boolean mAsrEnabled;

    public void setAsrEnabled(boolean asrEnabled) {
        mAsrEnabled = asrEnabled;
    }

    /**
     * The recorder's sequence info (AudioRecordSequence's JSON), given before its samples.
     */
    public void onRecordSequence(String jsonInfo) {
        SecurityManager.getInstance().setAudioRecordSequence(jsonInfo);
    }

    public void onAudioSample(AudioSample sample) {
        SecurityManager manager = SecurityManager.getInstance();
        manager.putAudioData(sample);
        if (mAsrEnabled) {
            manager.putAsrSampleData(sample);
        }
    }
}
