/*
 * Actions a publish page triggers on its presenter: cancel, or publish a video or a photo list
 * with text.
 */
package club.daltelio.ui.sns.publish.picker

import club.daltelio.ui.album.model.BitmapInfo
import club.daltelio.ui.video.model.VideoInfo

interface PublishCallback {
    fun cancel()
    fun publishVideo(videoInfo: VideoInfo, content: String)
    fun publishPhotos(bitmapInfoList: MutableList<BitmapInfo>, content: String)
}
