package unnamed

/** A call whose end a [CompletionCallback] is told of; [T] is the type of its response. */
interface Call<T>
