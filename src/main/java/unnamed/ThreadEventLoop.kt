package unnamed

/**
 * Event loop confined to the given [thread].
 */
public class ThreadEventLoop(override val thread: Thread) : EventLoop()
