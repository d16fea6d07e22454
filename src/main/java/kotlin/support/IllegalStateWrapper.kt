/*
 * RuntimeException subclass whose two constructors pass straight through to the superclass.
 */
package kotlin.support

class IllegalStateWrapper : RuntimeException {
    constructor() : super()
    constructor(message: String?) : super(message)
}
