/*
 * Shows like messages one page at a time. pageNum is kept here and given to the presenter as
 * pageNo, with a pageSize of 20. Pull to refresh resets it to 1, and load-more raises it by one.
 * Both then call onLateInit, which asks the presenter for likes. The presenter answers through
 * showLikes, showEmptyView, onPageLoaded and finishLoadMore. Taps are routed by DeepLinks: a like
 * row or a note opens that note's detail page, and a user opens their user center.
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
import club.daltelio.ui.message.cflooks.adapter.LikesAdapter
import club.daltelio.ui.message.cflooks.contract.MessageLikesContract
import club.daltelio.ui.message.cflooks.callback.LikesItemCallback
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesModel
import club.daltelio.ui.message.cflooks.presenter.LikesPresenter
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.widget.CustomTitleLinearLayout
import kotlinx.android.synthetic.main.activity_cflooks_message_likes.*

@EventId(eventCode = 50)
@Route(paths = ["/cflooks_message_likes"])
class CFLooksMessageLikesActivity : BaseMVPActivity<MessageLikesContract.Presenter>(), MessageLikesContract.View2, LikesItemCallback {

    // Starts at 1 and is changed only by the refresh and load-more listeners. showLikes also reads
    // it to decide whether to replace the list or append to it.
    private var pageNum: Int = 1
    override val pageSize: Int = 20
    // Nullable and created in onPostInit; until then, the ?. calls on it do nothing.
    private var adapter: LikesAdapter? = null

    // The adapter reports whole-row taps here, and they are passed on to onLikeClick.
    override fun onItemViewClick(data: SnsMessageLikesModel?, view: View?, position: Int) {
        onLikeClick(data, view, position)
    }

    override fun createPresenter(): MessageLikesContract.Presenter {
        return LikesPresenter(this)
    }

    override fun readIntentExtras() {
        super.readIntentExtras()
    }

    override fun onPostInit() {
        super.onPostInit()
        cflooks_message_likes_ctl_title.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        adapter = LikesAdapter()
        adapter?.setOnItemViewClickListener(this)
        cflooks_message_likes_recycler_view.adapter = adapter
        // Pull to refresh restarts at page 1 and clears the end-of-list flag so load-more works
        // again.
        cflooks_message_likes_refreshLayout.setOnRefreshListener {
            cflooks_message_likes_refreshLayout.setNoMoreData(false)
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
        (presenter as MessageLikesContract.Presenter).loadLikes()
    }

    override val pageNo: Int
        get() = pageNum

    override fun showLikes(commentList: List<SnsMessageLikesModel>) {
        // Page 1 replaces the rows, and later pages are appended. For example, the rows from page
        // 3 go after those from pages 1 and 2.
        if (pageNum == 1) {
            adapter?.clearData()
        }
        adapter?.addData(commentList)
    }

    override fun showEmptyView() {
        adapter?.setEmptyView(cflooks_message_likes_empty)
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
        if (cflooks_message_likes_progressBar.visibility == View.VISIBLE) {
            cflooks_message_likes_progressBar.visibility = View.GONE
        }
        // Both indicators are stopped on every load, because this method is not told whether a
        // refresh or a load-more started it.
        cflooks_message_likes_refreshLayout.finishRefresh()
        cflooks_message_likes_refreshLayout.finishLoadmore()
    }

    // Called by the presenter when no further pages are returned; refresh clears it again.
    override fun finishLoadMore() {
        cflooks_message_likes_refreshLayout.setNoMoreData(true)
    }

    override fun onUserClick(snsUser: SnsUser) {
        Router.open(this, DeepLinks.userCenterUrl(snsUser.uid))
    }

    override fun onNoteClick(snsNote: SnsNote) {
        Router.open(this, DeepLinks.snsDetailUrl(snsNote.noteId))
    }

    fun onLikeClick(model: SnsMessageLikesModel?, view: View?, position: Int) {
        // Opens the detail page of the liked note rather than a review page. A like with no note,
        // or a null model, falls back to note id 0L.
        Router.open(this, DeepLinks.snsDetailUrl(model?.note?.noteId ?: 0L))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cflooks_message_likes
    }
}
