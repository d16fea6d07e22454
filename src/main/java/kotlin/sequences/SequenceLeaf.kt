/*
 * Empty open class at the deepest level shown, below SequenceDerived.
 */
package kotlin.sequences

internal open class SequenceLeaf:SequenceDerived()
