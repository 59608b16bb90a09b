package unnamed;

/**
 * The kinds that a MessageListenerApi message is tagged with.
 */
public final class MessageTypes {
    public enum Status {
    }

    public enum TargetType {
    }

    public enum SourceType {
    }

    public enum PayloadType {
    }
}
