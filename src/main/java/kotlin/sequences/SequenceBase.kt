/*
 * Empty internal open class that SequenceIntermediate extends directly.
 */
package kotlin.sequences

internal open class SequenceBase
