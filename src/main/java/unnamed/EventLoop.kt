package unnamed

/**
 * An event loop confined to its [thread].
 */
public abstract class EventLoop {
    public abstract val thread: Thread
}
