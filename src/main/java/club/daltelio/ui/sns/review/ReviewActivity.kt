/*
 * Shows the reviews for one note and lets the user post a review or reply to one. noteId and
 * noteUserId are filled in before use, and noteId goes to ReviewListPresenter. The first load
 * starts in initPresenter, and pull-to-refresh and load-more forward to the presenter, which
 * reports back through showReviews, showEmptyState and onPageLoaded. Posting goes through
 * ReplyDialogFragment: the comment bar opens a reply to the note, and tapping a review opens a
 * reply to that review. Each published review is inserted into the adapter locally instead of
 * reloading. Views are found through getCachedView, a lazily filled map from id to view.
 */
package club.daltelio.ui.sns.review

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.system.UserInfo2
import club.daltelio.ui.sns.review.ReviewContract.ReviewPresenter
import club.daltelio.ui.sns.review.ReviewContract.ReviewView
import club.daltelio.ui.sns.review.model.TopicReview
import club.daltelio.ui.sns.review.reply.ReplyDialogFragment
import club.daltelio.ui.sns.review.reply.newInstance
import club.daltelio.widget.CustomTitleLinearLayout
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.ArrayList

@EventId(eventCode = 33)
@Route(paths = ["/sns_review"])
class ReviewActivity : BaseMVPActivity<ReviewPresenter>(), ReviewView {

    /**
     * Stays 0 until the extras are bound, and createPresenter reads it, so it must be set before
     * the presenter is created.
     */
    @JvmField
    var noteId = 0L

    @JvmField
    var noteUserId = 0L

    /**
     * Built with the activity, but attached to the RecyclerView only in showReviews or when the
     * first review is posted into an empty list.
     */
    val adapter = ReviewAdapter(this)
    /**
     * Holds the dialog opened most recently; both kinds of listener dismiss through this field.
     */
    private var commentDialog: ReplyDialogFragment? = null

    override fun onPostInit() {
        super.onPostInit()

        val title: CustomTitleLinearLayout = getCachedView(R.id.ctl_title) as CustomTitleLinearLayout
        title.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                super.onBackClicked()
                onBackPressed()
            }
        })

        setupCommentClick()

        (getCachedView(R.id.refreshLayout) as SmartRefreshLayout)
                .setOnRefreshListener { presenter.refresh() }
                .setOnLoadMoreListener { presenter.loadMore() }

        setupItemClick()
    }

    private fun setupItemClick() {
        adapter.setOnItemViewClickListener(object : OnItemViewClickListener<Any> {
            override fun onItemViewClick(data: Any?, view: View?, position: Int) {
                val item = data as TopicReview
                // Tapping your own review does nothing. A review with no creator is checked as uid
                // 0.
                if (UserInfo2.isCurrentUser(item.creator?.uid ?: 0L)) {
                    return
                }
                commentDialog = newInstance(noteUserId = noteUserId, review = item)
                commentDialog?.listener = (object : ReplyDialogFragment.Listener {
                    override fun onPublished(review: TopicReview?) {
                        review ?: return
                        review.isSubReview = true
                        // New replies go right after their parent and its earlier replies. This
                        // assumes each parent's sub-reviews follow it in a contiguous run in the
                        // adapter.
                        if (item.isSubReview) {
                            val reviews = adapter.reviews ?: return
                            val parentReview = item.parentReview
                            if (parentReview != null) {
                                review.parentReview = parentReview
                                parentReview.subReviews?.add(review)
                                val index = reviews.indexOf(parentReview)
                                // A reply to a sub-review is filed under that sub-review's parent:
                                // with the parent at index 5 and two sub-reviews after this add,
                                // it goes to index 7. With no parent, nothing is inserted, but the
                                // dialog is still dismissed.
                                val placedIndex = index + (parentReview.subReviews?.size ?: 0)
                                adapter.addReview(review, placedIndex)
                            }
                        } else {
                            review.parentReview = item
                            if (item.subReviews == null) {
                                item.subReviews = ArrayList()
                            }
                            item.subReviews!!.add(review)
                            // With the tapped review at position 3 and three sub-reviews after
                            // this add, the reply goes to position 6.
                            val placeIndex = position + item.subReviews!!.size
                            adapter.addReview(review, placeIndex)
                        }
                        commentDialog?.dismissAllowingStateLoss()
                    }

                    override fun onError(message: String) {
                        super.onError(message)
                        commentDialog?.dismissAllowingStateLoss()
                    }
                })
                commentDialog?.show(supportFragmentManager, "CommentDialogFragment")
            }
        })
    }

    /**
     * Disables the comment bar on each click so that a second dialog cannot open, and enables it
     * again only when the dialog is dismissed.
     */
    @SuppressLint("CheckResult")
    private fun setupCommentClick() {
        val layoutComment: ConstraintLayout = getCachedView(R.id.layout_comment) as ConstraintLayout
        RxView.clicks(layoutComment)
                .map(AnyToUnit)
                .subscribe {
                    val layoutComment: ConstraintLayout = getCachedView(R.id.layout_comment) as ConstraintLayout
                    layoutComment.isEnabled = false
                    commentDialog = newInstance(noteId, noteUserId)
                    commentDialog?.listener = (object : ReplyDialogFragment.Listener {
                        override fun onPublished(review: TopicReview?) {
                            if (review != null) {
                                // An empty adapter may never have been attached, so the first
                                // review replaces the list and the adapter is attached here.
                                // Otherwise the new review is inserted at the top.
                                if (adapter.itemCount == 0) {
                                    adapter.setReview(review)
                                    val recyclerView: RecyclerView = getCachedView(R.id.recyclerView) as RecyclerView
                                    recyclerView.adapter = adapter
                                } else {
                                    adapter.addReview(review, 0)
                                }
                            }
                            commentDialog?.dismissAllowingStateLoss()
                        }

                        override fun onError(message: String) {
                            super.onError(message)
                            commentDialog?.dismissAllowingStateLoss()
                        }
                    })

                    try {
                        commentDialog?.show(supportFragmentManager, "CommentDialogFragment")
                        val layoutComment: ConstraintLayout = getCachedView(R.id.layout_comment) as ConstraintLayout
                        // The fragment's dialog is looked up in a posted task rather than right
                        // after show(), which only commits a fragment transaction.
                        layoutComment.post {
                            val fragment = commentDialog
                            val dialog = fragment?.dialog
                            // This replaces the dismiss listener that DialogFragment installs on
                            // its dialog, so it calls fragment.onDismiss first to keep the
                            // fragment's own dismissal handling.
                            dialog?.setOnDismissListener {
                                fragment?.onDismiss(it)
                                val layoutComment: ConstraintLayout = getCachedView(R.id.layout_comment) as ConstraintLayout
                                layoutComment.isEnabled = true
                            }
                        }
                    } catch (e: Exception) {
                        XlogManager.logInfo("review_set", e.message)
                        com.blankj.utilcode.util.LogUtils.e(e)
                    }
                }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    override fun showEmptyState() {
        adapter.setGroup(getCachedView(R.id.group) as Group)
    }

    /**
     * Replaces the whole list and attaches the adapter again on each call.
     */
    override fun showReviews(reviews: MutableList<TopicReview>) {
        adapter.setReviews(reviews)
        val recyclerView: RecyclerView = getCachedView(R.id.recyclerView) as RecyclerView
        recyclerView.adapter = adapter
        registerPreDrawListener()
    }

    override fun createPresenter(): ReviewPresenter = ReviewListPresenter(this, noteId)

    /**
     * The first page is requested as soon as the presenter is ready.
     */
    override fun initPresenter() {
        super.initPresenter()
        presenter.refresh()
    }

    override fun onReload() {
        super.onReload()
        val progressBar: ProgressBar = getCachedView(R.id.progressBar) as ProgressBar
        progressBar.visibility = View.VISIBLE
    }

    /**
     * Hides the loading indicator and ends the pull-to-refresh animation once the presenter has
     * loaded a page.
     */
    override fun onPageLoaded() {
        super.onPageLoaded()
        val progressBar: ProgressBar = getCachedView(R.id.progressBar) as ProgressBar
        progressBar.visibility = View.GONE
        (getCachedView(R.id.refreshLayout) as SmartRefreshLayout).finishRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_review
    }

    /**
     * Created on first use and kept until clearViewCache. Views stay cached even if the content
     * view is replaced.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun getCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var ret = viewCache!![id]
        if (ret == null) {
            // A missing id is stored as null, which still fails the check above, so lookups for
            // that id go to findViewById again each time.
            ret = findViewById(id)
            viewCache!![id] = ret
        }
        return ret
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun getPageName(): String {
        return "sns_review"
    }

}
