/*
 * Shows one user's social profile: a header bound by UserHeaderBinder, a three-tab pager of
 * fragments, pull-to-refresh with load-more, and loading and error panels. The presenter loads the
 * user. onUserFollowed stores the result in `user` and binds the header, while showToast switches
 * to the error panel. Header taps come back through the ProfileView callbacks, which log a
 * tracking event and open another screen. Results from those screens return to onActivityResult
 * under request codes 1000 to 1002. Codes 1000 and 1001 set tabIndex and reload both the user and
 * the visible tab. Code 1002 patches the user's sign and rebinds the header.
 */
package club.daltelio.ui.sns.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.presenter.Presenter
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.VerifyAvatarView
import club.daltelio.player.PlayerLayoutHolder
import club.daltelio.system.LoginRouter
import club.daltelio.system.UriRouter
import club.daltelio.system.UserInfo2
import club.daltelio.ui.sns.action.FollowAction
import club.daltelio.ui.sns.action.LoginRequester
import club.daltelio.ui.sns.popup.AvatarPopup
import club.daltelio.ui.sns.index.SnsDetailActivity
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.adapter.ProfilePagerAdapter
import club.daltelio.ui.sns.profile.contract.ProfileContract
import club.daltelio.ui.sns.profile.header.SnsProfilePresenter
import club.daltelio.ui.sns.profile.header.UserHeaderBinder
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.widget.CustomTitleLinearLayout
import com.booking.rtlviewpager.RtlViewPager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.util.Hashtable

@Route(paths = ["/sns_user_center"])
@EventId(eventCode = 27)
class SnsUserCenterActivity : BaseMVPActivity<ProfileContract.ProfilePresenter>(), ProfileContract.ProfileView {

    @JvmField
    var uid: Long = 0

    /**
     * Last user passed to onUserFollowed and null until then. While null, avatar taps do nothing,
     * and editProfile, hideProgress and requestFollow log an empty-string uid.
     */
    private var user: SnsUser? = null
    /**
     * Read only by selectInitialTab, where 1 selects the second page and any other value selects
     * the first; onActivityResult sets it to 1.
     */
    private var tabIndex: Int = 0
    private var pagerAdapter: ProfilePagerAdapter? = null
    /**
     * Header binder created in onPostInit; bindUser redraws the header from a SnsUser.
     */
    private var presenter2: UserHeaderBinder? = null

    override fun createPresenter(): ProfileContract.ProfilePresenter {
        return createProfilePresenter()
    }

    fun createProfilePresenter(): ProfileContract.ProfilePresenter {
        return SnsProfilePresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sns_user_new_center
    }

    override fun onInitViews() {
        super.onInitViews()
        findViewById<CustomTitleLinearLayout>(R.id.sns_user_center_new_ctl_title).setTag(R.id.module_id, 1)
        findViewById<RtlViewPager>(R.id.sns_user_center_view_pager).setTag(R.id.module_id, 3)
    }

    override fun onPostInit() {
        super.onPostInit()

        findViewById<CustomTitleLinearLayout>(R.id.sns_user_center_new_ctl_title).setListener(object : CustomTitleLinearLayout.TitleClickListener() {

            override fun onBackClicked() {
                super.onBackClicked()
                finish()
            }

            override fun onRightClicked() {
                super.onRightClicked()
                editProfile()
            }
        })

        // The tap is logged and the popup shown only once a user has loaded and has a non-empty
        // avatar.
        findViewById<VerifyAvatarView>(R.id.avatar).setOnClickListener {
            user?.let {
                if (!TextUtils.isEmpty(it.avatar)) {
                    onAvatarClick()
                    val popup = AvatarPopup(this@SnsUserCenterActivity)
                    popup.show(it.avatar!!)
                }
            }
        }

        val rl = findViewById<SmartRefreshLayout>(R.id.sns_user_center_new_refreshLayout)
        rl.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                // Clearing the no-more-data flag re-enables load-more before the data is fetched
                // again.
                setRefreshing(false)
                reloadProfile()
            }
        }).setOnLoadMoreListener(object : OnLoadMoreListener {
            // Load-more goes to the visible tab's fragment; refreshList later ends the load-more
            // animation.
            override fun onLoadMore(layout: RefreshLayout) {
                importContacts()
            }
        })

        val infoLayout = findViewById<ConstraintLayout>(R.id.sns_user_center_info)
        // The binder gets this activity as its presenter, so header actions arrive at the
        // ProfileView overrides below.
        presenter2 = UserHeaderBinder(infoLayout)
        presenter2?.let {
            it.setPresenter(this)
        }
        setupPager()

        // The retry button swaps the error panel for the loading panel; onPageLoaded later swaps
        // loading for the list.
        findViewById<Button>(R.id.network_error_btn_reload).setOnClickListener {
            findViewById<LinearLayout>(R.id.sns_user_center_new_error_load).visibility = View.GONE
            findViewById<LinearLayout>(R.id.sns_user_center_new_loading).visibility = View.VISIBLE
            reloadProfile()
        }
    }

    private fun onAvatarClick() {
        EventTracker.trackClick(
            5,
            this,
            null,
            2
        )
    }

    private fun setupPager() {
        pagerAdapter = ProfilePagerAdapter(this, context, supportFragmentManager)
        findViewById<RtlViewPager>(R.id.sns_user_center_view_pager).adapter = pagerAdapter
        // With three pages, a limit of 2 keeps every page alive once created, because the current
        // index ±2 covers indices 0 to 2.
        findViewById<RtlViewPager>(R.id.sns_user_center_view_pager).offscreenPageLimit = 2
        val tabLayout = findViewById<TabLayout>(R.id.sns_user_center_tab_layout)
        tabLayout.setupWithViewPager(findViewById<RtlViewPager>(R.id.sns_user_center_view_pager))
        // The tab strip is kept left-to-right in every locale, while page order is left to
        // RtlViewPager.
        tabLayout.layoutDirection = View.LAYOUT_DIRECTION_LTR
        // Custom tab views are set for indices 0 to 2; getTabAt returns null for any missing
        // index, and that index is skipped.
        for (i in 0 until 3) {
            tabLayout.getTabAt(i)?.setCustomView(R.layout.view_sns_custom_tab)
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(R.id.select_border)?.visibility = View.VISIBLE
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Leaving any tab clears the shared player holder before that tab's border is
                // hidden.
                clearPlayer()
                tab?.customView?.findViewById<View>(R.id.select_border)?.visibility = View.GONE
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(R.id.select_border)?.visibility = View.VISIBLE
            }
        })
        selectInitialTab()
    }

    private fun selectInitialTab() {
        // Only tabIndex 1 picks page 1; for example, tabIndex 2 falls back to page 0.
        findViewById<RtlViewPager>(R.id.sns_user_center_view_pager).currentItem = if (tabIndex == 1) 1 else 0
        findViewById<TabLayout>(R.id.sns_user_center_tab_layout)?.getChildAt(tabIndex)?.findViewById<View>(R.id.select_border)?.visibility = View.VISIBLE
    }

    override fun onLateInit() {
        super.onLateInit()
        // The list stays hidden behind the loading panel until onPageLoaded or the error panel
        // replaces it.
        findViewById<SmartRefreshLayout>(R.id.sns_user_center_new_refreshLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.sns_user_center_new_loading).visibility = View.VISIBLE
        loadUserData()
    }

    override fun onReload() {

    }

    /**
     * Only the currently visible fragment reloads; other tabs keep the data they already have.
     */
    private fun reloadProfile() {
        loadUserData()
        pagerAdapter?.currentFragment?.reload()
    }

    override fun requestLogin(loginListener: LoginRequester.LoginCallback) {
        // The success argument is not checked, so any callback from the login page calls
        // onLoginSuccess.
        LoginRouter.openLoginPage(context, DeepLinks.loginUrl()) { success -> loginListener.onLoginSuccess() }
    }

    /**
     * Logs the note id, then opens the detail screen under request code 1001; an OK result sets
     * tabIndex to 1 and reloads.
     */
    override fun onNoteDeleted(note: SnsNote) {
        val params = Hashtable<String, Any>()
        params["noteid"] = note.noteId

        EventTracker.trackEvent(
            null,
            1,
            this,
            params,
            4
        )
        SnsDetailActivity.startForResult(this@SnsUserCenterActivity, note, 1001)
    }

    override fun setRefreshing(isRefreshing: Boolean) {
        // Passing true marks no more data, which stops further load-more calls.
        findViewById<SmartRefreshLayout>(R.id.sns_user_center_new_refreshLayout).setNoMoreData(isRefreshing)
    }

    override fun refreshList() {
        findViewById<SmartRefreshLayout>(R.id.sns_user_center_new_refreshLayout).finishLoadMore()
    }

    private fun importContacts() {
        pagerAdapter?.currentFragment?.buildTraceInfo()
    }

    private fun loadUserData() {
        (presenter as ProfileContract.ProfilePresenter).loadUser()
    }

    private fun showErrorState() {
        findViewById<LinearLayout>(R.id.sns_user_center_new_error_load).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.sns_user_center_new_loading).visibility = View.GONE
        findViewById<SmartRefreshLayout>(R.id.sns_user_center_new_refreshLayout).visibility = View.GONE
    }

    override fun applyStatusBarStyle(): Long {
        return uid
    }

    private fun editProfile() {
        val params = Hashtable<String, Any>()
        // An empty string is logged when no user has loaded yet.
        params["uid"] = user?.uid ?: ""

        EventTracker.trackEvent(
            findViewById<CustomTitleLinearLayout>(R.id.sns_user_center_new_ctl_title),
            1, this, params
        )
        // Request code 1000; an OK result sets tabIndex to 1 and reloads.
        Router.openWithCallback(this, DeepLinks.publishUrl(getPageName()), 1000, null)
        overridePendingTransition(R.anim.base_slide_to_top, R.anim.base_slide_no_change)
    }

    override fun onUserFollowed(snsUser: SnsUser) {
        statistic.onNetworkEnd()
        // Ends the pull-to-refresh spinner, since reloadProfile also leads here.
        findViewById<SmartRefreshLayout>(R.id.sns_user_center_new_refreshLayout).finishRefresh()
        user = snsUser
        // The edit button appears only when the loaded uid equals UserInfo2.ruid, and nothing here
        // hides it again.
        if (UserInfo2.ruid == snsUser.uid) {
            findViewById<CustomTitleLinearLayout>(R.id.sns_user_center_new_ctl_title).setRightVisible(true)
        }
        presenter2?.bindUser(user!!)
    }

    override fun showToast(message: String) {
        // Failure path: it ends both timings and shows the error panel, and the message is not
        // displayed.
        statistic.onNetworkEnd()
        statistic.onRenderEnd()
        showErrorState()
    }

    override fun showError(s: String?) {
        trackSignEdit()
        // Opens the editor with s under request 1002; onActivityResult stores the returned
        // "content" as the sign.
        Router.openForResult(this, DeepLinks.editIntroduceUrl(s), 1002)
    }

    private fun trackSignEdit() {
        EventTracker.trackClick(
            6,
            this,
            null,
            2
        )
    }

    override fun showUserHeader(snsUser: SnsUser) {
        val params = Hashtable<String, Any>()
        params["uid"] = snsUser.uid
        EventTracker.trackEvent(null, 1, this, params, 2)
        // The last argument selects the list type: 1 here and 2 in showUserProfile, each paired
        // with a different tracking id.
        FollowerOrFollowingActivity.start(this, snsUser.uid, snsUser.userName, 1)
    }

    override fun showUserProfile(snsUser: SnsUser) {
        val params = Hashtable<String, Any>()
        params["uid"] = snsUser.uid
        EventTracker.trackEvent(null, 2, this, params, 2)
        FollowerOrFollowingActivity.start(this, snsUser.uid, snsUser.userName, 2)
    }

    override fun showUser(snsUser: SnsUser) {
        val params = Hashtable<String, Any>()
        params["uid"] = snsUser.uid
        EventTracker.trackEvent(null, 3, this, params, 2)
        SnsUserCenterLikedActivity.start(this, snsUser.uid)
    }

    override fun hideProgress() {
        val params = Hashtable<String, Any>()
        params["uid"] = user?.uid ?: ""
        EventTracker.trackEvent(
            null,
            4,
            this,
            params,
            2
        )
        UriRouter.openUrl(this, contactInfoUrl)
    }

    override fun requestFollow(snsUser: SnsUser, isFollow: Boolean, callback: FollowAction.FollowCallback) {
        val params = Hashtable<String, Any>()
        params["uid"] = user?.uid ?: ""

        // Logs event id 2 for follow and 3 for unfollow. The request is sent for the loaded `user`
        // field rather than the snsUser argument.
        if (isFollow) {
            EventTracker.trackEvent(null, 2, this, params, 1)
        } else {
            EventTracker.trackEvent(null, 3, this, params, 1)
        }
        (presenter as ProfileContract.ProfilePresenter).followUser(this@SnsUserCenterActivity, user!!, isFollow, callback!!)
    }

    override fun onPageLoaded() {
        val vg = findViewById<LinearLayout>(R.id.sns_user_center_new_loading)
        // Swaps panels only while loading is showing, so later page loads leave visibility alone
        // until retry shows loading again.
        if (vg.visibility == View.VISIBLE) {
            vg.visibility = View.GONE
            findViewById<SmartRefreshLayout>(R.id.sns_user_center_new_refreshLayout).visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                tabIndex = 1
                reloadProfile()
            } else if (requestCode == 1001) {
                tabIndex = 1
                reloadProfile()
            } else if (requestCode == 1002) {
                // The editor returns the new text under "content". It replaces the sign locally,
                // and the header is rebound without a network reload.
                user?.sign = data?.getStringExtra("content")
                presenter2?.bindUser(user!!)
            }
        }
    }

    private fun clearPlayer() {
        PlayerLayoutHolder.clear()
    }

    companion object {

        /**
         * Built once when the companion initializes, from NetworkHelper.baseUrl at that moment.
         */
        private val contactInfoUrl = NetworkHelper.baseUrl + "user_center/contact_info"

        fun start(context: Context?, uid: Long) {
            // A null context or a negative uid starts nothing; uid 0 is accepted.
            if (context != null && uid >= 0) {
                val intent = Intent(context, SnsUserCenterActivity::class.java)
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // "uid" is the key that the $$Router binder reads back into the uid field.
                intent.putExtra("uid", uid)
                context.startActivity(intent)
            }
        }
    }
}
