/*
 * Shows a topic's reviews as one flat list in which replies follow their top-level review, with a
 * row layout for each kind chosen by the isSubReview flag. Each holder gets its click handlers
 * when it is created. A tap goes to the item click listener. A long press opens a shared popup
 * offering copy, plus delete for the user's own review or reply for anyone else's. Deleting calls
 * the review API and then edits the rows locally, and an adapter observer keeps an optional
 * empty-state group visible only while there are no rows.
 */
package club.daltelio.ui.sns.review

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.constraint.Group
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import club.daltelio.R
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.MultiTypeAdapter
import club.daltelio.system.UserInfo2
import club.daltelio.ui.sns.review.model.ReviewId
import club.daltelio.ui.sns.review.model.TopicReview

class ReviewAdapter(val baseView: TracedPage) : MultiTypeAdapter() {

    /**
     * Built on the first long press and reused for every row; its anchor, entries and click
     * listener are replaced each time it is shown.
     */
    private lateinit var listPopupWindow: ListPopupWindow

    private fun createPopupWindow(context: Context) {
        this.listPopupWindow = ListPopupWindow(context)
        listPopupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        listPopupWindow.isModal = true
        listPopupWindow.width = DensityUtils.dp2px(context, 120)
    }

    /**
     * The two delegates test isSubReview in opposite ways, so every TopicReview row matches
     * exactly one of them.
     */
    init {
        typeManager
                .register(TopLevelReviewDelegate())
                .register(SubReviewDelegate())
    }

    /**
     * Listeners are attached once per holder and look up the position and data only when the event
     * fires, so they stay correct after the holder is rebound to another row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Any> {
        val baseViewHolder = super.onCreateViewHolder(parent, viewType)
        baseViewHolder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                val review = items[baseViewHolder.adapterPosition] as TopicReview
                val ctx = v.context
                if (!::listPopupWindow.isInitialized) {
                    createPopupWindow(ctx)
                }
                listPopupWindow.anchorView = v
                // Shifts the popup right by half the row width, e.g. 540 px for a 1080 px row.
                listPopupWindow.horizontalOffset = v.width / 2
                // There are always two entries: copy first, then delete when the signed-in user
                // (UserInfo2.ruid) wrote the review, otherwise reply.
                val actions: MutableList<String> = ArrayList()
                val copy = ctx.getString(R.string.copy)
                actions.add(copy)
                val creator = review.creator
                if (creator != null && creator.uid == UserInfo2.ruid) {
                    val delete = ctx.getString(R.string.delete)
                    actions.add(delete)
                } else {
                    val reply = ctx.getString(R.string.reply)
                    actions.add(reply)
                }
                val arrayAdapter: ArrayAdapter<String> = ArrayAdapter(ctx, R.layout.item_review_action, actions)
                listPopupWindow.setAdapter(arrayAdapter)
                listPopupWindow.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id2: Long) {
                        // Index 0 is always copy; index 1 is either delete or reply, so its label
                        // is compared to tell which.
                        if (position == 0) {
                            (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = review.content
                            ToastUtils.showToastResource(R.string.copied)
                        } else {
                            val action = actions[position]
                            if (action == ctx.getString(R.string.delete)) {
                                EventTracker.trackClick(1, baseView, null, 1)
                                requestDeleteReview(review)
                            } else {
                                EventTracker.trackClick(2, baseView, null, 1)
                                val listener = itemClickListener
                                listener?.onItemViewClick(baseViewHolder.data as TopicReview, v, position)
                            }
                        }
                        listPopupWindow.dismiss()
                    }
                })
                listPopupWindow.show()
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true
            }
        })
        baseViewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (itemClickListener != null) {
                    val position = baseViewHolder.adapterPosition
                    itemClickListener?.run {
                        onItemViewClick(baseViewHolder.data as TopicReview, v, position)
                    }
                }
            }

        })

        return baseViewHolder
    }

    /**
     * Sends the delete request and edits the rows only on success; a failure just shows the error
     * message as a toast.
     */
    private fun requestDeleteReview(review: TopicReview) {
        val deleteReview = RetrofitManager.getService(ReviewApi::class.java).deleteReview(ReviewId(review.id))
        deleteReview.subscribe(object : ResponseObserver<Any>() {
            override fun onSuccess(any: Any?) {
                // A reply is dropped from its parent's subReviews as well as from the rows, so the
                // parent's reply list stays in step with the rows.
                if (review.isSubReview) {
                    review.parentReview?.subReviews?.remove(review)
                    removeItem(review)
                } else {
                    // A review with replies is put before its replies and those items are refreshed
                    if (!ListUtils.isEmpty(review.subReviews)) {
                        updateItems(listOf<Any>(review) + review.subReviews!!)
                    } else {
                        // A top-level review with no replies just loses its row.
                        removeItem(review)
                    }
                }

            }

            override fun showError(errorMsg: String) {
                ToastUtils.showToast(errorMsg)
            }
        })
    }

    /**
     * The rows in list order, top-level reviews each followed by their replies.
     */
    val reviews: List<Any>?
        get() = items

    /**
     * Empty-state views shown while the adapter holds no review; the adapter keeps them in step with
     * its rows.
     */
    private var group: Group? = null

    /**
     * Only changes that can alter the row count are watched; item-changed and move notifications
     * leave the count as it is.
     */
    private val emptyStateObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = updateEmptyState()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmptyState()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmptyState()
    }

    /**
     * Must come after emptyStateObserver's declaration, since initializers and init blocks run in
     * order and the observer would not be set yet otherwise.
     */
    init {
        registerAdapterDataObserver(emptyStateObserver)
    }

    /**
     * Applies the current state at once, because no data notification may follow for rows that are
     * already loaded.
     */
    fun setGroup(group: Group) {
        this.group = group
        updateEmptyState()
    }

    private fun updateEmptyState() {
        group?.visibility = if (itemCount == 0) View.VISIBLE else View.GONE
    }

    /**
     * Appends a page of rows.
     */
    fun setReviews(reviews: List<TopicReview>) {
        addData(reviews)
    }

    /**
     * Makes the review the only row.
     */
    fun setReview(review: TopicReview) {
        setData(arrayListOf<Any>(review))
    }

    /**
     * position must lie in 0..row count; the insert notification also reaches emptyStateObserver,
     * which hides the empty state.
     */
    fun addReview(review: TopicReview, position: Int) {
        items.add(position, review)
        notifyItemInserted(position)
    }
}
