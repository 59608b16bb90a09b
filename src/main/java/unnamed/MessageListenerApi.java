/*
 * Defines a listener contract and a single chain of message classes in which each subclass adds
 * fields to its parent. Starting from BaseMessage (response and lock), the chain adds result and
 * status, then target, source, payload type and payload, then data, and finally the exception in
 * ErrorMessage. Each listener method accepts the class for its stage, so later stages carry all
 * earlier fields.
 */
package unnamed;

public interface MessageListenerApi {
    public class BaseMessage {
        public MessageResponse response;
        /**
         * Each message creates its own lock instance and never replaces it.
         */
        public final com.amap.api.services.a.MessageLock lock = new com.amap.api.services.a.MessageLock();
    }

    class ResultMessage extends BaseMessage {
        public MessageResult result;
        public MessageTypes.Status status;
    }

    class PayloadMessage extends ResultMessage {
        public MessageTypes.TargetType targetType;
        public MessageTypes.SourceType sourceType;
        public MessageTypes.PayloadType payloadType;
        public MessagePayload payload;

    }

    class StatusMessage extends PayloadMessage {
    }

    class ProgressMessage extends StatusMessage {
    }

    class DataMessage extends ProgressMessage {
        public MessageData data;
    }

    class ResponseMessage extends DataMessage {
    }

    /**
     * End of the chain; it carries every field above plus the exception.
     */
    public final class ErrorMessage extends ResponseMessage {
        public Exception exception;
    }

    boolean canHandle(PayloadMessage payloadMessage);

    MessageResponse createResponse(ResponseMessage responseMessage);

    MessageResult createResult(ResultMessage resultMessage);

    void onData(DataMessage dataMessage);

    void onError(ErrorMessage errorMessage);

    void onProgress(ProgressMessage progressMessage);

    void onRetry(BaseMessage baseMessage);

    void onStart(StatusMessage statusMessage);

}
