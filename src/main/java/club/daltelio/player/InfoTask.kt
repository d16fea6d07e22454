/*
 * Runnable that passes a MediaPlayer info code and its extra value to the current layout. The one
 * exception is the video-rendering-start code, which it drops.
 */
package club.daltelio.player

import android.media.MediaPlayer

internal class InfoTask(
    private val what: Int,
    private val extra: Int
) : Runnable {
    override fun run() {
        when (what) {
            MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {

            }
            else -> {
                PlayerLayoutHolder.getLayout()?.onPlayerInfo(what, extra)
            }
        }
    }
}
