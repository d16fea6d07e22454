/*
 * Empty open class between SequenceBase and SequenceDerived in the inheritance chain.
 */
package kotlin.sequences

internal open class SequenceIntermediate:SequenceBase()
