package unnamed

import kotlin.coroutines.RestrictsSuspension

/** The receiver of a [sequence] block: each [yield] hands one element to the iterator and suspends. */
@RestrictsSuspension
public abstract class SequenceScope<in T> internal constructor() {
    public abstract suspend fun yield(value: T)
}
