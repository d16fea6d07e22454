/*
 * Row holder for the record-video entry: a tap on the row calls onRecordVideo only when the
 * context passed in implements SelectVideoListener, and otherwise does nothing.
 */
package club.daltelio.ui.video.adapter2

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import club.daltelio.ui.video.callback.SelectVideoListener

/**
 * 视频选择
 */
class VideoItemHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (context is SelectVideoListener) {
                    context.onRecordVideo()
                }
            }

        })
    }
}
