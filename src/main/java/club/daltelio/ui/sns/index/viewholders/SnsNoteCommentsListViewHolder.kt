/*
 * Binds one comment row of a note, showing the commenter's name followed by a colon, then the
 * comment text.
 */
package club.daltelio.ui.sns.index.viewholders

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.sns.review.model.TopicReview

class SnsNoteCommentsListViewHolder(parent: ViewGroup) : BaseViewHolder<TopicReview>(parent, R.layout.sns_note_comments_list_item){

    @SuppressLint("SetTextI18n")
    override fun bindData(data: TopicReview) {
        super.bindData(data)

        // With no creator the name is null, and the template below prints it literally as "null:".
        val name = data.creator?.userName
        val content = data.content

        itemView.findViewById<TextView>(R.id.sns_note_comments_item_name).text =
            "$name:"
        itemView.findViewById<TextView>(R.id.sns_note_comments_item_content).text = content
    }
}
