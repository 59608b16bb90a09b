package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts ASR events through SecurityManager's event poster.
 */
public final class AsrEventReporter {

    private AsrEventReporter() {
    }

    /**
     * Reports that SecurityManager's init has run. It is posted right after innerInit, whether or
     * not a config request went out or got an answer.
     */
    public static void reportInit() {
        AsrEvent event = new AsrEvent();
        event.type = "INIT";
        event.timestamp = System.currentTimeMillis();
        reportAsrEvent(event, null);
    }

    /**
     * Posts the event, marks it uploaded, then calls callback when there is one.
     */
    public static void reportAsrEvent(AsrEvent event, Callback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("action", "asrEvent");
        data.put("type", event.type);
        data.put("orderId", event.orderId);
        data.put("sequenceId", event.sequenceId);
        data.put("source", event.source);
        data.put("startTs", String.valueOf(event.startTs));
        data.put("endTs", String.valueOf(event.endTs));
        data.put("recordType", String.valueOf(event.recordType));
        data.put("recordStatus", String.valueOf(event.recordStatus));
        data.put("deviceId", event.deviceId);
        data.put("segmentIndex", String.valueOf(event.segmentIndex));
        data.put("reason", String.valueOf(event.reason));
        data.put("timestamp", String.valueOf(event.timestamp));
        SecurityManager.getInstance().postEvent(data);
        event.uploaded = true;
        if (callback != null) {
            callback.onComplete();
        }
    }
}
