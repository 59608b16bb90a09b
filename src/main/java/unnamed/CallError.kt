package unnamed

/** The error a [CompletionCallback] receives with a completed call. */
open class CallError(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
