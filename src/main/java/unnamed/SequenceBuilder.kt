@file:OptIn(ExperimentalTypeInference::class)

package unnamed

import kotlin.BuilderInference
import kotlin.SinceKotlin
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.experimental.ExperimentalTypeInference

/** Returns an iterator whose elements are produced lazily by the suspending [block]. */
@SinceKotlin("1.3")
public fun <T> sequenceIterator(@BuilderInference block: suspend SequenceScope<T>.() -> Unit): Iterator<T> {
    val iterator = SequenceBuilderIterator<T>()
    // The iterator is both the scope that receives yields and the completion continuation. The
    // coroutine is created but not started, so nothing runs until the first element is requested.
    iterator.nextStep = block.createCoroutineUnintercepted(iterator, iterator)
    return iterator
}

/** Returns a sequence that starts a new [sequenceIterator] over [block] on every iteration. */
@SinceKotlin("1.3")
public fun <T> sequence(@BuilderInference block: suspend SequenceScope<T>.() -> Unit): Sequence<T> =
    object : Sequence<T> {
        // A new coroutine is built on each call, so every iteration reruns block from the start.
        override fun iterator(): Iterator<T> = sequenceIterator(block)
    }
