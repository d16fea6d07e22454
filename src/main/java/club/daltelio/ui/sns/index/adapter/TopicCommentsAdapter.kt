/*
 * Lists topic reviews: every review, whatever its view type, is drawn by a new
 * SnsNoteCommentsListViewHolder built from the parent, and setReviews adds the given reviews to
 * the end of the current data through addData.
 */
package club.daltelio.ui.sns.index.adapter

import android.view.ViewGroup

import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.sns.index.viewholders.SnsNoteCommentsListViewHolder
import club.daltelio.ui.sns.review.model.TopicReview

class TopicCommentsAdapter : BaseItemAdapter<TopicReview>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TopicReview> {
        return SnsNoteCommentsListViewHolder(parent)
    }

    /**
     * Appends the reviews; callers clear the adapter first to show another note's reviews.
     */
    fun setReviews(reviews: List<TopicReview>) {
        addData(reviews)
    }
}
