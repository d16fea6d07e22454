/*
 * Shows a paged list of users who newly followed the current user, with a presenter that loads
 * each page and handles follow requests. Pull-to-refresh sets the page counter to 1 and load-more
 * increments it. Both then call onLateInit, which asks the presenter for the page exposed as
 * pageNo. Results arrive through showNewFans, which replaces the list on page 1 and appends after
 * that, and onPageLoaded stops the loading indicators. Per-user actions from the adapter come back
 * through NewFansItemCallback: onUserClick opens the user's page and onFollowClick passes
 * following to the presenter.
 */
package club.daltelio.ui.message.cflooks

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.message.cflooks.adapter.UserAdapter
import club.daltelio.ui.message.cflooks.callback.NewFansItemCallback
import club.daltelio.ui.message.cflooks.contract.NewFansContract
import club.daltelio.ui.message.cflooks.presenter.FansPresenter
import club.daltelio.ui.sns.action.FollowAction
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.widget.CustomTitleLinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@Route(paths = ["/cflooks_message_fans"])
@EventId(eventCode = 51)
class CFLooksMessageNewFansActivity : BaseMVPActivity<NewFansContract.Presenter>(), NewFansContract.View2, NewFansItemCallback {

    /**
     * Stays null until onPostInit creates it, so the show methods use safe calls.
     */
    private var adapter: UserAdapter? = null
    /**
     * Backing value for pageNo. It starts at 1, the refresh listener resets it to 1, and each
     * load-more raises it before the request.
     */
    private var page = 1
    /**
     * Declared by the view contract and paired with pageNo to describe each requested page.
     */
    override val pageSize = 20

    override fun readIntentExtras() {
        super.readIntentExtras()
    }

    override fun onPostInit() {
        super.onPostInit()

        val ctlTitle = findViewById<CustomTitleLinearLayout>(R.id.cflooks_message_new_fans_ctl_title)
        ctlTitle.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                // Returns RESULT_OK to the calling screen before this one closes.
                this@CFLooksMessageNewFansActivity.setResult(Activity.RESULT_OK)
                this@CFLooksMessageNewFansActivity.finish()
            }
        })

        adapter = UserAdapter()
        adapter?.setOnItemViewClickListener(this)
        val recyclerView = findViewById<RecyclerView>(R.id.cflooks_message_new_fans_recycler_view)
        recyclerView.adapter = adapter


        findViewById<SmartRefreshLayout>(R.id.cflooks_message_new_fans_refreshLayout).run {
            setOnRefreshListener {
                // Clears the no-more-data state that finishLoadMore sets, so load-more works again
                // after a refresh.
                findViewById<SmartRefreshLayout>(R.id.cflooks_message_new_fans_refreshLayout).setNoMoreData(false)
                page = 1
                onLateInit()
            }
            setOnLoadMoreListener {
                // Raised before the request, so the matching showNewFans call sees page above 1
                // and appends instead of replacing.
                page++
                onLateInit()
            }
        }
    }

    /**
     * Reached from both the refresh and load-more listeners. The presenter is asked for whatever
     * page currently holds.
     */
    override fun onLateInit() {
        super.onLateInit()
        (presenter as NewFansContract.Presenter).loadNewFans()
    }

    override fun onItemViewClick(data: SnsUser?, view: View?, position: Int) {
        onFanItemClick(data as SnsUser?, view, position)
    }

    fun onFanItemClick(user: SnsUser?, view: View?, position: Int) {
        // Clicks on the whole item do nothing here.
    }

    override val pageNo: Int
        get() = page

    /**
     * Page 1 replaces the list and later pages are added after it. For example, a refresh fills an
     * empty list with the first batch of users, then load-more at page 2 adds the next batch below
     * them.
     */
    override fun showNewFans(fansList: List<SnsUser>) {
        if (page == 1) {
            adapter?.clearData()
        }
        adapter?.addData(fansList)
    }

    /**
     * Gives the adapter the layout's placeholder to show when it has no items.
     */
    override fun showEmptyView() {
        adapter?.emptyView = findViewById<LinearLayout>(R.id.cflooks_message_new_fans_empty)
    }

    override fun onJsMessage(message: String) {
        super.onJsMessage(message)
        ToastUtils.showToast(message)
    }

    override fun onReload() {
        super.onReload()
    }

    /**
     * Hides the first-load progress bar if it is still visible, and ends whichever refresh or
     * load-more animation is running.
     */
    override fun onPageLoaded() {
        super.onPageLoaded()
        if (findViewById<ProgressBar>(R.id.cflooks_message_new_fans_progressBar).visibility == View.VISIBLE) {
            findViewById<ProgressBar>(R.id.cflooks_message_new_fans_progressBar).visibility = View.GONE
        }
        findViewById<SmartRefreshLayout>(R.id.cflooks_message_new_fans_refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.cflooks_message_new_fans_refreshLayout).finishLoadMore()
    }

    /**
     * Marks the list as finished so load-more stays off until a refresh clears the flag.
     */
    override fun finishLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.cflooks_message_new_fans_refreshLayout).setNoMoreData(true)
    }

    /**
     * Opens the tapped user's profile through a deep link built from their uid.
     */
    override fun onUserClick(snsUser: SnsUser) {
        Router.open(this, DeepLinks.userCenterUrl(snsUser.uid))
    }

    /**
     * Passes this activity, the user, the wanted follow state and the adapter's callback to the
     * presenter, which carries out the follow or unfollow.
     */
    override fun onFollowClick(snsUser: SnsUser, isFollow: Boolean, callback: FollowAction.FollowCallback) {
        (presenter as NewFansContract.Presenter).followUser(this, snsUser, isFollow, callback)
    }

    override fun createPresenter() : NewFansContract.Presenter {
        return FansPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cflooks_message_new_fans
    }


}
