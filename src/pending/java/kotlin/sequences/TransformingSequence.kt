package kotlin.sequences

/**
 * A sequence which returns the results of applying the given [transformer] function to the values
 * in the underlying [sequence].
 *
 * @param sequence The underlying sequence for the transformations.
 * @param transformer The transformer callback which is applied to the underlying sequence values.
 */
class TransformingSequence<T, R> constructor(private val sequence: Sequence<T>, private val transformer: (T) -> R) : Sequence<R> {
    /**
     * Each call wraps a new iterator of the underlying sequence, so the transformer runs again on
     * every pass.
     */
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        private val iterator = sequence.iterator()
        // The transformer runs once per next call, and hasNext never invokes it.
        override fun next(): R {
            return transformer(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }
}
