package kotlin.support

/**
 * Returns a 2-tuple of ([A], [B]).
 * Example:
 * `val pair = expression to "pair" `
 * @see Pair
 */
infix fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)
