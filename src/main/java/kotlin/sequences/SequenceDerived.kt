/*
 * Empty open class that extends SequenceIntermediate and is extended by SequenceLeaf.
 */
package kotlin.sequences

internal open class SequenceDerived:SequenceIntermediate()
