/*
 * Contract for a publish page's video list: get, set and add a video, pick a style index, and
 * scroll.
 */
package club.daltelio.ui.sns.publish.picker

import android.view.View
import club.daltelio.ui.video.model.VideoInfo

interface VideoPicker {
    fun getVideo(): VideoInfo?
    fun setVideo(info: VideoInfo)
    fun setSelectedIndex(index:Int)
    fun addVideo(videoInfo: VideoInfo, view: View)
    fun scrollToLatest()
}
