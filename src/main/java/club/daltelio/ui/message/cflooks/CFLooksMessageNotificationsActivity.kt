/*
 * Shows a paged list of message notifications, loaded by a NotificationsPresenter and shown
 * through a NotificationsAdapter. Pull-to-refresh sets the page counter to 1 and clears the
 * no-more-data flag, while load-more increments it. Both then call onLateInit, which asks the
 * presenter for the page exposed as pageNo. showNotifications replaces the list on page 1 and
 * appends later pages, and onPageLoaded stops the loading indicators. Tapping a notification opens
 * its url only when it is marked unexpired.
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
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.ui.message.cflooks.adapter.NotificationsAdapter
import club.daltelio.ui.message.cflooks.contract.NotificationsContract
import club.daltelio.ui.message.cflooks.model.SnsMessageNotificationsModel
import club.daltelio.ui.message.cflooks.presenter.NotificationsPresenter
import club.daltelio.widget.CustomTitleLinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@Route(paths = ["/cflooks_message_notification"])
@EventId(eventCode = 54)
class CFLooksMessageNotificationsActivity : BaseMVPActivity<NotificationsContract.Presenter>(), NotificationsContract.View2 {

    /**
     * Stays null until onPostInit creates it, so the show methods and the click listener use safe
     * calls.
     */
    private var adapter: NotificationsAdapter? = null
    /**
     * Backing value for pageNo. It starts at 1, is reset to 1 on refresh and is raised on each
     * load-more before the request.
     */
    private var page = 1
    /**
     * Declared by the view contract and sent alongside pageNo for each request.
     */
    override val pageSize = 20

    override fun readIntentExtras() {
        super.readIntentExtras()
    }

    override fun onPostInit() {
        super.onPostInit()

        val ctlTitle = findViewById<CustomTitleLinearLayout>(R.id.cflooks_message_notification_ctl_title)
        ctlTitle.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                super.onBackClicked()
                // Returns RESULT_OK to the calling screen before this one closes.
                this@CFLooksMessageNotificationsActivity.setResult(Activity.RESULT_OK)
                this@CFLooksMessageNotificationsActivity.finish()
            }
        })

        adapter = NotificationsAdapter()
        val recyclerView = findViewById<RecyclerView>(R.id.cflooks_message_notification_recycler_view)
        recyclerView.adapter = adapter

        findViewById<SmartRefreshLayout>(R.id.cflooks_message_notification_refreshLayout).run {
            setOnRefreshListener {
                // Undoes the no-more-data state set by finishLoadMore, so paging can resume after
                // a refresh.
                findViewById<SmartRefreshLayout>(R.id.cflooks_message_notification_refreshLayout).setNoMoreData(false)
                page = 1
                onLateInit()
            }
            setOnLoadMoreListener {
                // Raised before the request, so the next showNotifications call appends rather
                // than replacing.
                page++
                onLateInit()
            }
        }

        // The listener is typed Any?, so each tapped item is cast to the notification model before
        // it is handled.
        adapter?.setOnItemViewClickListener(object : OnItemViewClickListener<Any?> {
            override fun onItemViewClick(data: Any?, view: View, position: Int) {
                onNotificationClick(data as SnsMessageNotificationsModel?, view, position)
            }

            fun onNotificationClick(notification: SnsMessageNotificationsModel?, view: View?, position: Int) {
                val hasExpired = notification?.hasExpired
                val url = notification?.url
                // The comparison with false fails when the notification or its flag is null, so
                // only items known to be unexpired can navigate. For example, hasExpired true, a
                // null flag or an empty url makes the tap do nothing.
                if (hasExpired == false && StringUtils.isNotEmpty(url)) {
                    Router.open(this@CFLooksMessageNotificationsActivity, url)
                }
            }
        })
    }

    /**
     * Shared by refresh and load-more. The presenter loads the page currently held in page.
     */
    override fun onLateInit() {
        super.onLateInit()
        (presenter as NotificationsContract.Presenter).loadNotifications()
    }

    override fun createPresenter(): NotificationsContract.Presenter {
        return NotificationsPresenter(this)
    }

    override val pageNo: Int
        get() = page

    /**
     * Page 1 clears the adapter first and later pages are added at the end. For example, after a
     * refresh the first batch fills the list, and page 2 from load-more follows it.
     */
    override fun showNotifications(commentList: List<SnsMessageNotificationsModel>) {
        if (page == 1) {
            adapter?.clearData()
        }
        adapter?.addData(commentList)
    }

    /**
     * Gives the adapter the layout's placeholder to show when there are no notifications.
     */
    override fun showEmptyView() {
        adapter?.emptyView = findViewById<LinearLayout>(R.id.cflooks_message_notification_empty)
    }


    /**
     * Stops further load-more until a refresh clears the flag.
     */
    override fun finishLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.cflooks_message_notification_refreshLayout).setNoMoreData(true)
    }

    override fun onReload() {
        super.onReload()
    }

    /**
     * Hides the first-load progress bar if it is still visible, and ends both the refresh and
     * load-more animations.
     */
    override fun onPageLoaded() {
        super.onPageLoaded()
        if (findViewById<ProgressBar>(R.id.cflooks_message_notification_progressBar).visibility == View.VISIBLE) {
            findViewById<ProgressBar>(R.id.cflooks_message_notification_progressBar).visibility = View.GONE
        }
        findViewById<SmartRefreshLayout>(R.id.cflooks_message_notification_refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.cflooks_message_notification_refreshLayout).finishLoadMore()
    }

    override fun onJsMessage(message: String) {
        super.onJsMessage(message)
        // Shows the message to the user as a toast after the base class has handled it.
        ToastUtils.showToast(message)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cflooks_message_notifications
    }

}
