package kotlin.sequences

/**
 * A sequence (a lazily evaluated collection).
 *
 */
public interface Sequence<out T> {

    /**
     * Whether repeated calls restart iteration depends on the implementation.
     */
    fun iterator(): Iterator<T>
}
