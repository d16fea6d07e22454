/*
 * Displays a video note: after the base holder binds the shared content, the note's video data is
 * passed to the row's VideoPlayerLayout, which getVideoPlayerLayout exposes to callers.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.player.VideoPlayerLayout
import club.daltelio.ui.sns.detail.view.SnsDetailView
import club.daltelio.ui.sns.index.model.SnsNote

open class SnsVideoViewHolder(parent: ViewGroup) : BaseSnsViewHolder(parent, R.layout.sns_video) {
    override fun bindData(data: SnsNote) {
        super.bindData(data)
        val video = data.relateVideo
        // relateVideo and its lowVideoUrl, screenshotUrl and vid must all be non-null, and the
        // listener must be a SnsDetailView, or binding throws.
        itemView.findViewById<VideoPlayerLayout>(R.id.video_player).setVideoData(video?.lowVideoUrl!!,
            video!!.screenshotUrl!!, video.width, video.height,video.playSeconds.toLong(),video.vid!!,data.noteId.toString(),
            (mRecyclerItemViewClickListener as SnsDetailView).pageView)
        // Tags the player with the holder's layout position as of this bind.
        itemView.findViewById<VideoPlayerLayout>(R.id.video_player).tag = layoutPosition
    }

    fun getVideoPlayerLayout(): VideoPlayerLayout {
        return itemView.findViewById(R.id.video_player)
    }
}
