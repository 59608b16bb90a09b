/*
 * Extends Handler with one handle method that takes a request and a response.
 */
package unnamed

interface ResponseHandler : Handler {
    fun handle(request: HandlerRequest, response: HandlerResponse)
}
