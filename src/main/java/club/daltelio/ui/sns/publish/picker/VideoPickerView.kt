/*
 * Shows the video choice in a horizontal RecyclerView, while a VideoAdapter holds the video. Each
 * VideoPicker call is forwarded to that adapter or to the PublishView.
 */
package club.daltelio.ui.sns.publish.picker

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.ui.sns.publish.adapter.VideoAdapter
import club.daltelio.ui.sns.publish.view.PublishView
import club.daltelio.ui.video.model.VideoInfo

/**
 * 说明：视频Picker
 */
class VideoPickerView(private val context: Context, private val recyclerView: RecyclerView, private val publishActivityInterface: PublishView) : VideoPicker {

    private val videoAdapter = VideoAdapter(this)

    init {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = videoAdapter
    }

    override fun getVideo(): VideoInfo? {
        return videoAdapter.video
    }

    override fun setVideo(info: VideoInfo) {
        this.videoAdapter.setVideo(info)
    }

    override fun setSelectedIndex(index: Int) {
        videoAdapter.setStyle(index)
    }
    /**
     * Tracks event type 3, then removes the given video from the adapter. It always resets the
     * page's select state with (false, false), whereas PhotoPickerView resets it only when one
     * item remains.
     */
    override fun addVideo(videoInfo: VideoInfo, view: View) {
        EventTracker.trackEvent(view, 3, publishActivityInterface)
        videoAdapter.removeVideo(videoInfo)
        publishActivityInterface.updateSelectState(false, false)
    }

    /**
     * Does not scroll the list itself; it asks the PublishView to refresh its list.
     */
    override fun scrollToLatest() {
        publishActivityInterface.refreshList()
    }
}
