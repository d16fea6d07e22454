/*
 * Lists the chosen video, if any, as a single row and rebinds it when the video or the display
 * style changes. setVideo replaces the contents and removeVideo empties them. setStyle stores an
 * int that every bind passes to the holder together with the VideoPicker. Each of these calls
 * notifyDataSetChanged so the row is redrawn.
 */
package club.daltelio.ui.sns.publish.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.ui.sns.publish.picker.VideoPicker
import club.daltelio.ui.sns.publish.viewholders.VideoViewHolder
import club.daltelio.ui.video.model.VideoInfo

class VideoAdapter(private val videoPresenter: VideoPicker) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var style = 0
    private val videoList = ArrayList<VideoInfo>()

    // at most a single video slot
    override fun getItemCount(): Int {
        return videoList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createVideoHolder ignores viewType and only builds
        // VideoViewHolder.
        val viewHolder = holder as VideoViewHolder
        bindVideoHolder(viewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createVideoHolder(parent, viewType)
    }

    fun bindVideoHolder(holder: VideoViewHolder, position: Int) {
        val video = videoList[position]
        holder.bind(video, videoPresenter, style)
    }

    fun createVideoHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.publish_video, parent, false)
        return VideoViewHolder(view)
    }

    fun setVideo(videoInfo: VideoInfo) {
        // Clearing first keeps the list to one entry, so a second setVideo replaces the video
        // instead of appending another.
        videoList.clear()
        videoList.add(videoInfo)
        notifyDataSetChanged()
    }

    fun removeVideo(videoInfo: VideoInfo) {
        videoList.remove(videoInfo)
        notifyDataSetChanged()
    }

    fun setStyle(style: Int) {
        this.style = style
        notifyDataSetChanged()
    }

    val video: VideoInfo?
        get() = videoList.takeIf { it.isNotEmpty() }?.let { videoList[0] }
}
