package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recorder's description of the recording under way: its order, sequence, source, time span,
 * type and status, device, and how many segments it has finished.
 */
public class AudioRecordSequence {
    public String orderId;
    public String sequenceId;
    public String source;
    public long startTs;
    public long endTs;
    public int recordType;
    public int recordStatus;
    public String deviceId;
    public int segmentCount;

    /**
     * Returns null for null or text that is not a JSON object; a missing orderId stays null.
     */
    public static AudioRecordSequence fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            AudioRecordSequence sequence = new AudioRecordSequence();
            sequence.orderId = object.isNull("orderId") ? null : object.optString("orderId");
            sequence.sequenceId = object.optString("sequenceId");
            sequence.source = object.optString("source");
            sequence.startTs = object.optLong("startTs");
            sequence.endTs = object.optLong("endTs");
            sequence.recordType = object.optInt("recordType");
            sequence.recordStatus = object.optInt("recordStatus");
            sequence.deviceId = object.optString("deviceId");
            sequence.segmentCount = object.optInt("segmentCount");
            return sequence;
        } catch (JSONException e) {
            return null;
        }
    }
}
