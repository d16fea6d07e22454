package kotlin.support

/**
 * The type with only one value: the Unit object.
 */
public object Unit {
    /**
     * Prints the same text as the standard Unit, though it is a separate object.
     */
    override fun toString(): String = "kotlin.Unit"
}
