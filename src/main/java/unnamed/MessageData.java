package unnamed;

/**
 * The data part of a MessageListenerApi message.
 */
public interface MessageData {
}
