package kotlin.support

import kotlin.addSuppressed

/**
 * Adds [exception] to the list of exceptions that were
 * suppressed in order to deliver this exception.
 */
public fun Throwable.addSuppressed(exception: Throwable) {
    // Delegates entirely to PlatformExceptions, with this exception keeping the suppressed one.
    this.addSuppressed(exception)
}
