package kotlin.support

/**
 * Thrown when program execution tries to use `null`
 * where it is not allowed.
 */
open class NullPointerWrapper : NullPointerException()
