package club.daltelio.ui.sns.index.adapter

import android.view.ViewGroup

import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.sns.index.viewholders.SnsNoteCommentsListViewHolder
import club.daltelio.ui.sns.review.model.TopicReview

/**
 * Each TopicReview uses the same note comment row holder; viewType is ignored.
 */
class TopicCommentsAdapter : BaseItemAdapter<TopicReview>() {

    override fun createViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TopicReview> {
        return SnsNoteCommentsListViewHolder(parent)
    }
}
