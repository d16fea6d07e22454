/*
 * Hosts a three-tab social feed pager (popular, discover, following) with a title bar, a publish
 * button and a red dot on the following tab. The presenter pushes results back through the view
 * callbacks, such as showing notes, refreshing and showing charm windows. `initData` builds
 * everything once: it sets up the pager and tabs, selects the starting tab, wires the title bar
 * and then sets `initialized`. Stay time is kept in `pageStartTime` and `resumeTime`. They are set
 * when the fragment is resumed or shown, reported and zeroed when it is paused or hidden, and
 * restarted on each tab switch.
 */
package club.daltelio.ui.sns.index.main

import android.app.Activity
import android.content.Intent
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.TabLayout
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import club.daltelio.R
import club.daltelio.baselibrary.login.LoginSession
import club.daltelio.baselibrary.ext.setModuleId
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.statistic.user.PageTracker
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.BaseFragment2
import club.daltelio.baselibrary.view.BaseMvpFragment2
import club.daltelio.player.PlayerLayoutHolder
import club.daltelio.system.LoginRouter
import club.daltelio.ui.sns.action.LoginRequester
import club.daltelio.ui.sns.index.adapter.IndexPagerAdapter
import club.daltelio.ui.sns.index.behavior.PublishBehavior
import club.daltelio.ui.sns.index.contract.IndexContract
import club.daltelio.ui.sns.index.discover.DiscoverFragment
import club.daltelio.ui.sns.index.widget.CharmPopup
import club.daltelio.ui.sns.index.model.CharmWindowResponse
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.presenter.BadgePresenter
import club.daltelio.ui.sns.list.fragment.SnsListFragment
import club.daltelio.widget.CustomTitleLinearLayout
import com.booking.rtlviewpager.RtlViewPager
import java.util.Hashtable

@EventId(eventCode = 26)
class SnsIndexFragment : BaseMvpFragment2<IndexContract.Presenter>(),
    IndexContract.View2 {
    /**
     * Red dot image inside tab 2's custom view; stays null until `setupViewPager` runs.
     */
    private var redDot: ImageView? = null
    private var showBackButton = false
    private var title = ""
    /**
     * Tab name matched in `selectInitialTab`; the default of discover makes the pager open on
     * index 1.
     */
    private var currentTab = Tab.Discover.tabName
    /**
     * Set only by a successful publish result; makes `selectInitialTab` reset and reload the
     * primary list fragment.
     */
    private var returnedFromLogin = false
    private var adapter: IndexPagerAdapter? = null
    private var charmPopup: CharmPopup? = null
    /**
     * Stays false until `initData` finishes, so the tab selection made during setup is not
     * reported as a click event.
     */
    private var initialized = false
    private var currentPosition = 0
    /**
     * Start time passed to page-duration tracking; zero means no visible session is running.
     */
    private var resumeTime = 0L
    /**
     * Start of the current tab's stay; restarted on every tab unselect, and zero disables
     * `trackStay`.
     */
    private var pageStartTime = 0L

    override fun getLayoutId(): Int {
        return R.layout.fragment_sns
    }

    override fun initListeners() {
        super.initListeners()
        // The presenter's first refresh is started here, as soon as listeners are set up.
        presenter!!.onRefresh()
    }

    override fun onPause() {
        super.onPause()
        scrollToTop()
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment is not resumed as visible; `onHiddenChanged(false)` starts timing for
        // it when it is shown.
        if (isVisible) {
            buildTraceInfo()
        }
    }

    private fun clearPlayer() {
        PlayerLayoutHolder.clear()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            scrollToTop()
        } else {
            buildTraceInfo()
        }
    }

    private fun buildTraceInfo() {
        resumeCurrentPage()
        // Passes 15000 to the presenter's page load each time the fragment becomes visible.
        presenter!!.loadPage(15000)
        resumeTime = System.currentTimeMillis()
        pageStartTime = resumeTime
    }

    /**
     * Despite its name this does no scrolling: it stops the player, reports page-hide and stay
     * time for the 1-based current tab, then zeroes both timers so a second pause reports nothing.
     */
    private fun scrollToTop() {
        clearPlayer()
        trackPageHide()
        trackStay(currentPosition + 1)
        resumeTime = 0L
        pageStartTime = 0L
    }


    override fun isTrackingEnabled(): Boolean {
        return false
    }

    private fun resumeCurrentPage() {
        // Only resumes images when the primary page is a `SnsListFragment`; other page types are
        // skipped.
        val currentFragment = snsListOf(adapter?.primaryFragment)
        currentFragment?.resumeImages()
    }

    override fun createPresenter(): IndexContract.Presenter {
        return BadgePresenter(this)
    }

    override fun requestLogin(loginListener:LoginRequester.LoginCallback) {
        LoginRouter.openLoginPage(
            attachedContext,
            DeepLinks.loginUrl()
        ) { success ->
            if (success) {
                // After a successful login each list fragment in the pager gets a chance to reload
                // if it is empty, and then the caller's callback runs; a failed login calls
                // nothing.
                adapter?.getFragments()?.forEach {
                    snsListOf(it)?.reloadIfEmpty()
                }
                loginListener.onLoginSuccess()
            }
        }
    }

    override fun showNote(snsNote: SnsNote) {
        // Forwards the note to every list fragment's delete handler so each page can drop it.
        adapter?.getFragments()?.forEach {
            snsListOf(it)?.onNoteDeleted(snsNote)
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        // True always shows the dot. False hides it only when the tab layout exists and the
        // following tab (index 2) is selected, and then asks the presenter to load data; otherwise
        // the dot is left as it is.
        if (refreshing) {
            redDot?.visibility = View.VISIBLE
        } else if (view?.findViewById<TabLayout>(R.id.index_tab_layout) != null && requireView().findViewById<TabLayout>(
                R.id.index_tab_layout
            ).selectedTabPosition == 2
        ) {
            redDot?.visibility = View.GONE
            if (!refreshing) {
                presenter?.loadData()
            }
        }
    }

    override fun showCharmWindow(window: CharmWindowResponse) {
        // A new popup is created and shown for each call while the field is null.
        if (charmPopup == null) {
            CharmPopup(requireActivity()).show(window)
        }
    }

    private fun trackStay(position: Int) {
        // Skips reporting when no stay is running (start time zero) or when no time has passed.
        // For example, a start of 10000 ms and a current time of 25000 ms reports `dur` = 15000.
        if (System.currentTimeMillis() - pageStartTime <= 0L || pageStartTime <= 0L) {
            return
        }
        val map = Hashtable<String, Any>()
        map["dur"] = System.currentTimeMillis() - pageStartTime
        EventTracker.trackClickEvent(position, this, map, 5, "stay")
    }

    override fun trackPageShow() {
        PageTracker.trackPageView(attachedContext, pageName())
    }

    override fun trackPageHide() {
        PageTracker.trackPageDuration(attachedContext, pageName(), resumeTime)
    }

    /**
     * One page name, shared by page-view and page-duration tracking.
     */
    private fun pageName(): String {
        return "sns"
    }

    override fun initData() {
        // Missing arguments give no back button and the default sns title string.
        showBackButton = arguments?.getBoolean("show_back_btn", false) ?: false
        title = arguments?.getString("title") ?: attachedContext.getString(R.string.title_sns)
        setupViewPager()
        if (StringUtils.isNotEmpty(title)) {
            requireView().findViewById<CustomTitleLinearLayout>(R.id.sns_list_ctl_title).setTitleCenter(title)
        }
        // The left title slot shows a back icon when opened with a back button, and an edit icon
        // otherwise; `setupTitleBar` gives that slot the matching action.
        if (showBackButton) {
            requireView().findViewById<CustomTitleLinearLayout>(R.id.sns_list_ctl_title).setTxtTitleLeft(getString(R.string.fa_icon_back))
        } else {
            requireView().findViewById<CustomTitleLinearLayout>(R.id.sns_list_ctl_title).setTxtTitleLeft(getString(R.string.fa_icon_user_center_edit))
        }
        val ctlTitle = requireView().findViewById<CustomTitleLinearLayout>(R.id.sns_list_ctl_title)
        ctlTitle.setRightVisible(true)
        requireView().findViewById<LinearLayout>(R.id.publish).setOnClickListener {
            EventTracker.trackEvent(requireView().findViewById<LinearLayout>(R.id.publish), 1, this)
            reloadOrLogin()
        }
        val params = requireView().findViewById<LinearLayout>(R.id.publish).layoutParams as CoordinatorLayout.LayoutParams
        // Attaches a coordinator behavior to the publish button view.
        params.behavior = PublishBehavior(attachedContext, requireView().findViewById(R.id.publish))
        trackPageShow()
        setupTitleBar()
        initialized = true
    }

    private fun setupViewPager() {
        adapter = IndexPagerAdapter(this, attachedContext, childFragmentManager)
        requireView().findViewById<RtlViewPager>(R.id.view_pager).adapter = adapter
        // With three pages, a limit of 2 keeps every page alive from any position.
        requireView().findViewById<RtlViewPager>(R.id.view_pager).offscreenPageLimit = 2
        requireView().findViewById<TabLayout>(R.id.index_tab_layout).setupWithViewPager(requireView().findViewById(R.id.view_pager))
        // Tab layout direction is forced to left-to-right, while the pager itself is an RTL pager.
        requireView().findViewById<TabLayout>(R.id.index_tab_layout).layoutDirection = View.LAYOUT_DIRECTION_LTR
        (0 until 3).forEach { i ->
            requireView().findViewById<TabLayout>(R.id.index_tab_layout).getTabAt(i)?.setCustomView(R.layout.view_sns_custom_tab)
            // Only tab 2 (following) has its red dot captured, so `redDot` refers to that tab's
            // indicator.
            if (i == 2) {
                val v = requireView().findViewById<TabLayout>(R.id.index_tab_layout).getTabAt(2)?.customView
                redDot = v?.findViewById(R.id.circle_red)
            }
        }
        requireView().findViewById<TabLayout>(R.id.index_tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (initialized) {
                    EventTracker.trackEvent(tab?.customView, (tab?.position ?: 0) + 1, this@SnsIndexFragment)
                }
                tab?.customView?.findViewById<View>(R.id.select_border)?.visibility = View.VISIBLE
                currentPosition = tab?.position ?: 0
                // Selecting the following tab while its red dot is shown resets and reloads the
                // following fragment.
                if (tab?.position == 2) {
                    if (redDot?.visibility == View.VISIBLE) {
                        adapter?.getFollowingFragment()?.resetAndReload()
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                clearPlayer()
                tab?.customView?.findViewById<View>(R.id.select_border)?.visibility = View.GONE
                // Reports the stay on the tab being left (1-based), then restarts the timer so the
                // next tab's stay is counted from the switch.
                trackStay((tab?.position ?: 0) + 1)
                pageStartTime = System.currentTimeMillis()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(R.id.select_border)?.visibility = View.VISIBLE
            }
        })
        selectInitialTab()
    }

    override fun initTrace() {
        super.initTrace()
        // Gives each main area a module id for tracing: tab layout 1, pager 2, title bar 3,
        // publish button 4.
        requireView().findViewById<View>(R.id.index_tab_layout).setModuleId(1)
        requireView().findViewById<View>(R.id.view_pager).setModuleId(2)
        requireView().findViewById<View>(R.id.sns_list_ctl_title).setModuleId(3)
        requireView().findViewById<View>(R.id.publish).setModuleId(4)
    }

    private fun selectInitialTab() {
        // Maps `currentTab` to a pager index: following gives 2, discover gives 1, and any other
        // name gives 0.
        val pos = when {
            currentTab == Tab.Following.tabName -> {
                requireView().findViewById<RtlViewPager>(R.id.view_pager).currentItem = 2
                2
            }

            currentTab == Tab.Discover.tabName -> {
                requireView().findViewById<RtlViewPager>(R.id.view_pager).currentItem = 1
                1
            }

            else -> {
                requireView().findViewById<RtlViewPager>(R.id.view_pager).currentItem = 0
                0
            }
        }
        // Marks the selected border on the tab layout's child view at that index, if it has one.
        requireView().findViewById<TabLayout>(R.id.index_tab_layout)?.getChildAt(pos)?.findViewById<View>(R.id.select_border)?.visibility = View.VISIBLE
        if (returnedFromLogin) {
            (adapter?.primaryFragment as? SnsListFragment)?.resetAndReload()
        }
    }

    /**
     * Safe cast; any page that is not a `SnsListFragment`, or null, gives null.
     */
    private fun snsListOf(fragment: BaseFragment2?): SnsListFragment? {
        return fragment as? SnsListFragment
    }

    private fun reloadOrLogin() {
        // A logged-in user goes straight to the publish page. Otherwise login is requested first,
        // and the publish page opens only when login succeeds.
        if (LoginSession.isLoggedIn) {
            launchLogin()
        } else {
            requestLogin(object : LoginRequester.LoginCallback {
                override fun onLoginSuccess() {
                    launchLogin()
                }
            })
        }
    }

    private fun setupTitleBar() {
        requireView().findViewById<CustomTitleLinearLayout>(R.id.sns_list_ctl_title).setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                // The left title action mirrors its icon: it closes the activity when opened with
                // a back button, and otherwise starts the publish flow.
                if (showBackButton) {
                    activity?.finish()
                } else {
                    reloadOrLogin()
                }
            }

            override fun onRightClicked() {
                super.onRightClicked()
                EventTracker.trackEvent(requireView().findViewById<CustomTitleLinearLayout>(R.id.sns_list_ctl_title), 1, this@SnsIndexFragment)
                if (LoginSession.isLoggedIn) {
                    openReferral()
                } else {
                    requestLogin(object : LoginRequester.LoginCallback {
                        override fun onLoginSuccess() {
                            openReferral()
                        }
                    })
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101: result of the publish page
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            currentTab = Tab.Following.tabName
            returnedFromLogin = true
            selectInitialTab()
        }
    }

    private fun launchLogin() {
        // The source tag is the host activity's page tag, or empty when the host is not a
        // `BaseActivity`.
        val fromSource = if (activity is BaseActivity) {
            (activity as BaseActivity).pageTag
        } else {
            ""
        }
        // Request code 101 ties this launch to the result handled in `onActivityResult`.
        Router.openForResult(attachedContext, DeepLinks.publishUrl(fromSource), 101)
        activity?.overridePendingTransition(R.anim.base_slide_to_top, R.anim.base_slide_no_change)
    }

    private fun openReferral() {
        try {
            // The user id comes from the `r_uid` cookie. If it is not numeric, `toLong` throws,
            // the exception is printed and nothing opens.
            val uid = CookieHelper.getCookieValue("r_uid")
            Router.open(attachedContext, DeepLinks.snsUserCenterUrl(uid.toLong()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun refreshCurrentPage() {
        val fragment = adapter?.primaryFragment
        // The discover page is asked to scroll to top, a list page rebuilds its trace info, and
        // any other page type is left alone.
        if (fragment is DiscoverFragment) {
            fragment.scrollToTop()
        } else {
            snsListOf(fragment)?.buildTraceInfo()
        }
    }

    /**
     * `tabName` values are compared with `currentTab`; declaration order matches pager indices 0,
     * 1 and 2.
     */
    enum class Tab(val tabName: String) {
        Popular("popular"),
        Discover("discover"),
        Following("following")
    }

    companion object
}
