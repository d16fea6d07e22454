package kotlin.support

/**
 * Thrown when a cast is not possible at runtime.
 */
public open class TypeCastException(message: String?) : ClassCastException(message) {
    /**
     * The no-argument form leaves the message null.
     */
    constructor() : this(null)
}
