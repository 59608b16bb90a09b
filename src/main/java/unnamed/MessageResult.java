package unnamed;

/**
 * The result part of a MessageListenerApi message.
 */
public interface MessageResult {
}
