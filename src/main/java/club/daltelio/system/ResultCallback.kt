/*
 * Callback interface that delivers one integer result type to its implementer.
 */
package club.daltelio.system

interface ResultCallback {
    fun onResult(type: Int)
}
