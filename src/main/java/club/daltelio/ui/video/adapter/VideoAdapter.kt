/*
 * Feeds a RecyclerView grid of local videos. When the device's first camera reports a hardware
 * level above LEGACY, one record-video cell is placed at position 0 ahead of them. In that case
 * every position-to-index conversion shifts by one, and isCameraSupported is evaluated again on
 * each call rather than cached. Tapping a thumbnail checks a 2 to 60 second duration window, keeps
 * at most one video in selectedVideo, and reports through SelectVideoListener whether a selection
 * exists.
 */
package club.daltelio.ui.video.adapter

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.ui.video.adapter2.VideoItemHolder
import club.daltelio.ui.video.adapter2.VideoThumbHolder
import club.daltelio.ui.video.callback.SelectVideoListener
import club.daltelio.ui.video.model.VideoInfo

class VideoAdapter(private val context: Context, val selectVideoActivityListener: SelectVideoListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The one selected video, or null. Its isSelect flag has to change together with this field so
     * the thumbnail redraws in the right state.
     */
    private var selectedVideo: VideoInfo? = null
    private val inflater = LayoutInflater.from(context)
    /**
     * Holds video data only. Adapter positions are these indices plus one whenever the record cell
     * is shown.
     */
    private val videos: ArrayList<VideoInfo> = arrayListOf()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // Every cell is forced to a height of a quarter of the screen width, for example 270 px on
        // a 1080 px wide screen.
        val params = holder.itemView?.layoutParams
        params?.height = ScreenUtils.getScreenWidth() / 4
        holder.itemView?.layoutParams = params

        if (holder is VideoThumbHolder) {
            // Position 0 is the record cell when the camera check passes, so thumbnail position 3
            // maps to videos[2].
            val video = videos[if (isCameraSupported()) i - 1 else i]

            holder.bind(video)
            holder.itemView.setOnClickListener {
                when {
                    // Durations are in milliseconds. Anything under 2000 or over 60000 only shows
                    // a toast and leaves the selection untouched.
                    video.duration < 2000 -> {
                        ToastUtils.showToastResource(R.string.video_short)
                    }
                    video.duration > 60000 -> {
                        ToastUtils.showToastResource(R.string.video_long)
                    }
                    else -> {
                        // 先消除原有选取数据
                        selectedVideo?.let {
                            // The previous selection is cleared first, even when it is the tapped
                            // video, so a second tap on the selected item deselects it.
                            it.isSelect = false
                            // indexOf matches by reference here because VideoInfo defines no
                            // equals. The +1 skips the record cell.
                            notifyItemChanged(videos.indexOf(selectedVideo) + if (isCameraSupported()) 1 else 0)
                        }

                        // 选取当前数据
                        if (selectedVideo != video) {
                            video.isSelect = true
                            selectedVideo = video
                            notifyItemChanged(videos.indexOf(selectedVideo) + if (isCameraSupported()) 1 else 0)
                            selectVideoActivityListener.onVideoSelectionChanged(true)
                        } else {
                            // The same video was tapped again and its flag was already cleared
                            // above, so only the field and the listener need updating.
                            selectedVideo = null
                            selectVideoActivityListener.onVideoSelectionChanged(false)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // View type 1 comes from getItemViewType only for position 0 with a supported camera.
        // Every other type builds a thumbnail holder.
        if (i == 1) {
            val itemView = inflater.inflate(R.layout.viewholder_record_video, parent, false)
            return VideoItemHolder(context, itemView)
        }
        val itemView = inflater.inflate(R.layout.viewholder_video, parent, false)
        return VideoThumbHolder(context, itemView)
    }

    override fun getItemViewType(i: Int): Int {
        return if (isCameraSupported() && i == 0) {
            1
        } else {
            2
        }
    }

    /**
     * Requires API 21 for camera2 and checks only the first id in cameraIdList. A LEGACY hardware
     * level, or no camera at all, hides the record cell.
     */
    private fun isCameraSupported(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false
        }

        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val idList = manager.cameraIdList
        if (idList.isNotEmpty()) {
            return manager.getCameraCharacteristics(idList[0]).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
        } else {
            return false
        }
    }

    override fun getItemCount(): Int {
        // Must agree with the offset used in onBindViewHolder and in the notify calls; otherwise
        // the last thumbnail is cut off or indexed past the end.
        return videos.size + if (isCameraSupported()) 1 else 0
    }

    fun getSelectedVideo(): VideoInfo? {
        return selectedVideo
    }

    fun addVideos(videoList: ArrayList<VideoInfo>) {
        // Appends without any notify call, so the grid shows the new items only after the caller
        // refreshes the adapter.
        videos.addAll(videoList)
    }
}
