/*
 * Builds the video note holder used for similar videos and restyles it with the discover_video
 * colour scheme. onCreateViewHolder creates an ordinary SnsVideoViewHolder, then finds its header,
 * name, time, follow button, content, description, action icons and action bar by id and overrides
 * their colours, backgrounds and overlay. Because the styling happens once at creation rather than
 * during binding, it stays on the holder however often it is reused for other notes.
 */
package club.daltelio.ui.sns.index.discover.similar

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import club.daltelio.R
import club.daltelio.baselibrary.ext.setTextColorRes
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.viewholders.SnsVideoViewHolder
import club.daltelio.widget.ExpandableTextView
import club.daltelio.widget.IconFontTextView

class SimilarVideoViewHolderCreator: BaseItemAdapter<SnsNote>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            BaseViewHolder<SnsNote> {
        val holder = SnsVideoViewHolder(parent)
        // This one colour, read once, is shared by the header, description and action-bar
        // backgrounds.
        val color = parent.context.resources.getColor(R.color.discover_video)
        (holder.itemView.findViewById(R.id.head_note_detail) as RelativeLayout).setBackgroundColor(color)
        val nameView = holder.itemView.findViewById(R.id.sns_note_item_txt_name) as TextView
        nameView.setTextColorRes(R.color.color_999999)
        val timeView = holder.itemView.findViewById(R.id.sns_note_item_txt_time) as TextView
        timeView.setTextColorRes(R.color.color_666666)

        val followTextView = holder.itemView.findViewById(R.id.follow) as TextView
        followTextView.setTextColorRes(R.color.color_999999)
        (holder.itemView.findViewById(R.id.follow) as TextView).background = parent.context.resources.getDrawable(R.drawable.bg_follow_dark)
        val contentView = holder.itemView.findViewById(R.id.sns_note_item_txt_content) as ExpandableTextView
        // Hex literals above 0x7FFFFFFF are of type Long in Kotlin, so toInt() is needed to get
        // the ARGB Int that setTextColor takes.
        contentView.setTextColor(0xFF9E9E9E.toInt())

        (holder.itemView.findViewById(R.id.layout_description) as LinearLayout).setBackgroundColor(color)
        (holder.itemView.findViewById(R.id.sns_like_icon) as IconFontTextView).setTextColor(0xFFC8C8C8.toInt())
        (holder.itemView.findViewById(R.id.sns_comment_icon) as IconFontTextView).setTextColor(0xFFC8C8C8.toInt())
        (holder.itemView.findViewById(R.id.sns_share_icon) as IconFontTextView).setTextColor(0xFFC8C8C8.toInt())
        (holder.itemView.findViewById(R.id.layout_operation) as LinearLayout).setBackgroundColor(color)
        (holder.itemView as? FrameLayout)?.foreground = parent.context.resources.getDrawable(R.drawable.fg_discover_video)
        return holder
    }
}
