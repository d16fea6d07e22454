/*
 * Runnable that passes the video's width and height to the current layout, skipping the update
 * when either one is null.
 */
package club.daltelio.player

internal class VideoSizeTask(
    private val width: Int?,
    private val height: Int?
) : Runnable {
    override fun run() {
        if (width != null && height != null) {
            PlayerLayoutHolder.getLayout()?.setVideoSize(width, height)
        }
    }
}
