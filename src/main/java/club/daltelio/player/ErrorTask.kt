/*
 * Runnable posted after a player error; it calls the current layout's onPlayComplete and does
 * nothing without a layout.
 */
package club.daltelio.player

internal object ErrorTask : Runnable {
    override fun run() {
        PlayerLayoutHolder.getLayout()?.onPlayComplete()
    }
}
