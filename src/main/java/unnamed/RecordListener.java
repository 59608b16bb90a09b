package unnamed;

/**
 * Told by the host's recorder when a recording for an order starts and stops.
 */
public interface RecordListener {
    void onAudioRecordStart(String orderId);

    void onAudioRecordStop(String orderId);
}
