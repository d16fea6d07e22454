/*
 * Holds a mutable level, starting at 1, and a nullable label that is unset at first.
 */
package club.daltelio.rn.update.bundle

class BundleState {
    var level = 1

    var label: String? = null

    companion object
}
