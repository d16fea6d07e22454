/*
 * Binds one video entry to a thumbnail row: a square cover loaded from the local path, the
 * formatted duration, and a selection mark shown only when the entry is selected.
 */
package club.daltelio.ui.video.adapter2

import android.content.Context
import android.graphics.Point
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.player.TimeFormat
import club.daltelio.ui.video.model.VideoInfo

/**
 * 视频缩略图
 */
class VideoThumbHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val coverView = itemView.findViewById<FrescoImageView>(R.id.video_cover) // 视频封面
    private val selectView = itemView.findViewById<ImageView>(R.id.selected) // 选中标识
    private val durationView = itemView.findViewById<TextView>(R.id.duration) // 视频时长
    private var videoInfo: VideoInfo? = null

    fun bind(videoInfo: VideoInfo) {
        // The side is a quarter of the screen width, using integer division; a 1080-pixel-wide
        // screen gives a 270x270 cover.
        val size = ScreenUtils.getScreenWidth().div(4)
        coverView.setResize(Point(size, size))
        coverView.loadLocalImage(videoInfo.path, 0)
        durationView.text = TimeFormat.formatDuration(videoInfo.duration)
        // GONE rather than INVISIBLE, so an unselected thumbnail reserves no space for the mark.
        selectView.visibility = if (videoInfo.isSelect) View.VISIBLE else View.GONE
        this.videoInfo = videoInfo
    }

}
