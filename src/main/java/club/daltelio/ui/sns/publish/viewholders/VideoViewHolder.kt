/*
 * Binds a picked video cell. The thumbnail loads from the video path, and the play icon and upload
 * percentage swap according to progress. Tapping the cell asks the VideoPicker to scroll to the
 * latest item. The delete button calls the picker with this video and the item view.
 */
package club.daltelio.ui.sns.publish.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import club.daltelio.R
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.ui.sns.publish.picker.VideoPicker
import club.daltelio.ui.video.model.VideoInfo

class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(videoInfo: VideoInfo, videoPresenter: VideoPicker, progress: Int) {
        itemView.apply {
            ImageUtils.displayImageWithFlag(findViewById<FrescoImageView>(R.id.image), videoInfo.path, true, R.drawable.lazy_load)
            // While uploading, show the percentage instead of the play icon
            if (progress in 1..99)
            {
                findViewById<TextView>(R.id.upload_progress).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.play).visibility = View.GONE
                // For example, progress 42 shows the upload_progress string, a line break, then
                // 42%.
                findViewById<TextView>(R.id.upload_progress).text = StringBuilder().append(context.getString(R.string.upload_progress)).append(" \n ").append("$progress%")
            }else{
                // Only progress 0 brings back the play icon. A value of 100, or any value outside
                // 0..100, leaves both views as the previous bind set them, which matters when the
                // holder is recycled.
                if (progress == 0){
                    findViewById<ImageView>(R.id.play).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.upload_progress).visibility = View.GONE
                }

            }
            setOnClickListener { videoPresenter.scrollToLatest() }
            findViewById<ImageView>(R.id.delete).setOnClickListener { videoPresenter.addVideo(videoInfo, itemView) }
        }
    }
}
