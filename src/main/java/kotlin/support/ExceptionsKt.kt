package kotlin.support

import support.platform.PlatformExceptions

/**
 * Adds [exception] to the list of exceptions that were
 * suppressed in order to deliver this exception.
 */
public fun Throwable.addSuppressed(exception: Throwable) {
    // Delegates entirely to PlatformExceptions, with this exception keeping the suppressed one.
    PlatformExceptions.addSuppressed(this, exception)
}
