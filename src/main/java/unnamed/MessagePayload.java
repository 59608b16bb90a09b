package unnamed;

/**
 * The payload part of a MessageListenerApi message.
 */
public interface MessagePayload {
}
