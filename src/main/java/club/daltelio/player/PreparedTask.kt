/*
 * Runnable that tells the current layout, if there is one, that playback has started once the
 * player is prepared.
 */
package club.daltelio.player

internal object PreparedTask : Runnable {
    override fun run() {
        PlayerLayoutHolder.getLayout()?.onPlaybackStart()
    }
}
