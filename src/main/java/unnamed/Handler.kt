package unnamed

/** Something that handles requests; [ResponseHandler] answers one with a response. */
interface Handler
