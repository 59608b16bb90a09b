package unnamed;

/**
 * The response part of a MessageListenerApi message.
 */
public interface MessageResponse {
}
