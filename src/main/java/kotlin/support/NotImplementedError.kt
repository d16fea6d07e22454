package kotlin.support

/**
 * An error is thrown to indicate that the method being called or operation requested is not implemented.
 */
public class NotImplementedError(message: String = "An operation is not implemented.") : Error(message)
