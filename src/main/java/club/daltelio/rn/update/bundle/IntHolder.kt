/*
 * Wraps one Int in a read-only property so it can be passed as an object.
 */
package club.daltelio.rn.update.bundle

class IntHolder(val value: Int)
