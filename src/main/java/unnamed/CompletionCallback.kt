/*
 * Declares a callback that receives a finished call, its response and its error.
 */
package unnamed

interface CompletionCallback {
    fun onComplete(
        call: Call<*>,
        response: Any?,
        error: CallError,
    )
}
