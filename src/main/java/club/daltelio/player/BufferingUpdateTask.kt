/*
 * Runnable that passes one buffering percentage to the current layout and does nothing when no
 * layout is held.
 */
package club.daltelio.player

internal class BufferingUpdateTask(
    private val percent: Int
) : Runnable {
    override fun run() {
        PlayerLayoutHolder.getLayout()?.onBufferUpdate(percent)
    }
}
