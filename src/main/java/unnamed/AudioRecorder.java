package unnamed;

/**
 * The host's trip recorder.
 */
public interface AudioRecorder {

    /**
     * Told when a recording starts and stops.
     */
    void setRecordListener(RecordListener listener);

    /**
     * The helper receives each recorded segment's sequence info and samples.
     */
    void attachHelper(RecordHelper helper);

    /**
     * Keeps the helper as the recorder's current one.
     */
    void setRecordHelper(RecordHelper helper);
}
