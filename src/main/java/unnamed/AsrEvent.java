package unnamed;

/**
 * An ASR status event: the recording it is about, and why its ASR sample was not handled.
 */
public class AsrEvent {
    public String orderId;
    public String sequenceId;
    public String source;
    public long startTs;
    public long endTs;
    public int recordType;
    public int recordStatus;
    public String deviceId;
    public boolean uploaded;
    public int segmentIndex;
    /**
     * 1: the SDK is not loaded, 2: low memory, 3: the SDK is not active.
     */
    public int reason;
    public long timestamp;
    public String type;
}
