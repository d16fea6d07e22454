/*
 * Runnable that asks the current layout, if there is one, to report its duration after playback
 * completes.
 */
package club.daltelio.player

internal object CompletionTask : Runnable {
    override fun run() {
        PlayerLayoutHolder.getLayout()?.reportDuration()
    }
}
