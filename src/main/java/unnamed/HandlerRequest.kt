package unnamed

/** The request a [ResponseHandler] handles. */
interface HandlerRequest
