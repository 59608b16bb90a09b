package unnamed

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * A dispatcher whose tasks run on its [thread]: [dispatch] queues a task from any thread and wakes
 * the loop's thread, which runs the queue through [processNextEvent].
 */
public abstract class EventLoop : CoroutineDispatcher() {
    public abstract val thread: Thread

    private val queue = ConcurrentLinkedQueue<Runnable>()

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        queue.add(block)
        if (Thread.currentThread() !== thread) LockSupport.unpark(thread)
    }

    /** Runs the next queued task, called on [thread]; false when none was queued. */
    public fun processNextEvent(): Boolean {
        val task = queue.poll() ?: return false
        task.run()
        return true
    }
}
