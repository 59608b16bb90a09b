/*
 * Implements the coroutine Delay with one shared daemon timer thread. Each delay schedules the
 * continuation's resume, and cancelling the continuation cancels that scheduled resume.
 */
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi

/** Delays on a timer thread of its own: the continuation resumes once the time has passed. */
object DefaultDelay : Delay {
    /**
     * Daemon, so the timer never keeps the process alive; every delay's resume call runs on this
     * single thread.
     */
    private val timer: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { task ->
        Thread(task, "DefaultDelay").apply { isDaemon = true }
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val resume = timer.schedule({ continuation.resume(Unit) }, timeMillis, TimeUnit.MILLISECONDS)
        // cancel(false) drops a pending resume without interrupting one already running.
        continuation.invokeOnCancellation { resume.cancel(false) }
    }
}
