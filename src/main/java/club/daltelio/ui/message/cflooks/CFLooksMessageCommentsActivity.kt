/*
 * Shows comment messages one page at a time. pageNum is kept here and given to the presenter as
 * pageNo, with a pageSize of 20. Pull to refresh resets it to 1, and load-more raises it by one.
 * Both then call onLateInit, which asks the presenter for comments. The presenter answers through
 * showComments, showEmptyView, onPageLoaded and finishLoadMore. Taps are routed by DeepLinks: a
 * comment row opens the review page for its note, a user opens their user center, and a note opens
 * its detail page.
 */
package club.daltelio.ui.message.cflooks

import android.app.Activity
import android.view.View
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.message.cflooks.adapter.CommentAdapter
import club.daltelio.ui.message.cflooks.contract.MessageCommentContract
import club.daltelio.ui.message.cflooks.callback.CommentItemCallback
import club.daltelio.ui.message.cflooks.model.SnsMessageCommentModel
import club.daltelio.ui.message.cflooks.presenter.CommentPresenter
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.widget.CustomTitleLinearLayout
import kotlinx.android.synthetic.main.activity_cflooks_message_comments.*

@EventId(eventCode = 49)
@Route(paths = ["/cflooks_message_comments"])
class CFLooksMessageCommentsActivity : BaseMVPActivity<MessageCommentContract.Presenter>(), MessageCommentContract.View2, CommentItemCallback {

    // Starts at 1 and is changed only by the refresh and load-more listeners. showComments also
    // reads it to decide whether to replace the list or append to it.
    private var pageNum: Int = 1
    override val pageSize: Int = 20
    // Nullable and created in onPostInit; until then, the ?. calls on it do nothing.
    private var adapter: CommentAdapter? = null

    // The adapter reports whole-row taps here, and they are passed on to onCommentClick.
    override fun onItemViewClick(data: SnsMessageCommentModel?, view: View?, position: Int) {
        onCommentClick(data, view, position)
    }

    override fun createPresenter(): MessageCommentContract.Presenter {
        return CommentPresenter(this)
    }

    override fun readIntentExtras() {
        super.readIntentExtras()
    }

    override fun onPostInit() {
        super.onPostInit()
        cflooks_message_comment_ctl_title.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        adapter = CommentAdapter()
        adapter?.setOnItemViewClickListener(this)
        cflooks_message_comment_recycler_view.adapter = adapter
        // Pull to refresh restarts at page 1 and clears the end-of-list flag so load-more works
        // again.
        cflooks_message_comment_refreshLayout.setOnRefreshListener {
            cflooks_message_comment_refreshLayout.setNoMoreData(false)
            pageNum = 1
            onLateInit()
        }.setOnLoadmoreListener {
            // Raised before the load starts. For example, after page 1 is shown, load-more sets it
            // to 2, and pageNo then reports 2.
            pageNum += 1
            onLateInit()
        }
    }

    // The first load, refresh and load-more all end up here. The page requested is whatever
    // pageNum holds at that moment.
    override fun onLateInit() {
        super.onLateInit()
        (presenter as MessageCommentContract.Presenter).loadComments()
    }

    override val pageNo: Int
        get() = pageNum

    override fun showComments(commentList: List<SnsMessageCommentModel>) {
        // Page 1 replaces the rows, and later pages are appended. For example, the rows from page
        // 3 go after those from pages 1 and 2.
        if (pageNum == 1) {
            adapter?.clearData()
        }
        adapter?.addData(commentList)
    }

    override fun showEmptyView() {
        adapter?.setEmptyView(cflooks_message_comment_empty)
    }

    override fun onJsMessage(message: String) {
        super.onJsMessage(message)
        ToastUtils.showToast(message)
    }

    override fun onReload() {
        super.onReload()
    }

    override fun onPageLoaded() {
        super.onPageLoaded()
        if (cflooks_message_comment_progressBar.visibility == View.VISIBLE) {
            cflooks_message_comment_progressBar.visibility = View.GONE
        }
        // Both indicators are stopped on every load, because this method is not told whether a
        // refresh or a load-more started it.
        cflooks_message_comment_refreshLayout.finishRefresh()
        cflooks_message_comment_refreshLayout.finishLoadmore()
    }

    // Called by the presenter when no further pages are returned; refresh clears it again.
    override fun finishLoadMore() {
        cflooks_message_comment_refreshLayout.setNoMoreData(true)
    }

    override fun onUserClick(snsUser: SnsUser) {
        Router.open(this, DeepLinks.userCenterUrl(snsUser.uid))
    }

    override fun onNoteClick(snsNote: SnsNote) {
        Router.open(this, DeepLinks.snsDetailUrl(snsNote.noteId))
    }

    fun onCommentClick(model: SnsMessageCommentModel?, view: View?, position: Int) {
        // A comment with no note, or a null model, falls back to 0L for both the note id and the
        // uid.
        Router.open(this, DeepLinks.snsReviewUrl(model?.note?.noteId ?: 0L, model?.note?.uid ?: 0L))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cflooks_message_comments
    }
}
