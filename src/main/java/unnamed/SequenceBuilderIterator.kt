package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

private const val STATE_NOT_READY = 0
private const val STATE_READY = 1
private const val STATE_DONE = 2
private const val STATE_FAILED = 3

/**
 * Runs the sequence's coroutine one step per element: [hasNext] resumes it until it yields or
 * ends; a failure in the block is thrown to the caller and leaves the iterator failed.
 */
internal class SequenceBuilderIterator<T> : SequenceScope<T>(), Iterator<T>, Continuation<Unit> {
    private var state = STATE_NOT_READY
    private var nextValue: T? = null

    /** What resumes the block for the next element; null once it has ended. */
    var nextStep: Continuation<Unit>? = null

    override fun hasNext(): Boolean {
        while (true) {
            when (state) {
                STATE_READY -> return true
                STATE_DONE -> return false
                STATE_FAILED -> throw IllegalStateException("Iterator has failed.")
            }
            state = STATE_FAILED
            val step = nextStep!!
            nextStep = null
            step.resume(Unit)
        }
    }

    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        state = STATE_NOT_READY
        @Suppress("UNCHECKED_CAST")
        val result = nextValue as T
        nextValue = null
        return result
    }

    override suspend fun yield(value: T) {
        nextValue = value
        state = STATE_READY
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            nextStep = continuation
            COROUTINE_SUSPENDED
        }
    }

    override fun resumeWith(result: Result<Unit>) {
        result.getOrThrow()
        state = STATE_DONE
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
