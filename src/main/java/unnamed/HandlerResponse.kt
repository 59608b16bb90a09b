package unnamed

/** The response a [ResponseHandler] writes its outcome to. */
interface HandlerResponse
