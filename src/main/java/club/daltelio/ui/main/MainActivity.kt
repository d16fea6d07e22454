/*
 * Hosts the app's bottom tab bar and swaps one fragment per tab into a single container: the first
 * selection of a tab creates its fragment, and later selections hide the others and show it again.
 * Tab clicks go from the ClubMenuLinearLayout listener through selectTabInternal, which updates
 * selectedTab and the menu, then through showTabFragment and showFragment; the showOrAddFragment
 * override records currentFragment. Many callbacks are forwarded to currentFragment: results,
 * status changes, statistics and errors. The presenter calls back into the view methods to set tab
 * badges, show the free-gift popup and start update checks. Startup work runs on a background
 * task, and EventBus language or country changes restart the activity on the same tab.
 */
package club.daltelio.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.country.CountryHelper
import club.daltelio.baselibrary.ext.lifecycle
import club.daltelio.baselibrary.ext.countdown
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.language.LanguageHelper
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.login.LoginSession
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.PageLoadListener
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.statistic.user.UserStatistics
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.DeviceInfoUtils
import club.daltelio.baselibrary.utils.CrashLogger
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseFragment2
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.check.Checks
import club.daltelio.check.LanguageInfoHolder
import club.daltelio.check.StringArrayHolder
import club.daltelio.http.NetworkStateReceiver
import club.daltelio.reactnative.ReactNativeFragment
import club.daltelio.rn.modules.AccountModule
import club.daltelio.rn.update.RnUpdateManager
import club.daltelio.rn.update.RnUpdater
import club.daltelio.ui.categories.CategoriesFragment
import club.daltelio.ui.home.DeferredDeeplinkHandler
import club.daltelio.ui.main.popup.FreeGiftPopup
import club.daltelio.ui.main.model.AccountDotInfo
import club.daltelio.ui.main.model.FreeGiftShowData
import club.daltelio.ui.main.presenter.MainPresenter
import club.daltelio.ui.sns.index.main.SnsIndexFragment
import club.daltelio.ui.splashads.preload.SplashAdsLoader
import club.daltelio.ui.update.AppUpdater
import club.daltelio.ui.web.CommonWebPageActivity
import club.daltelio.widget.ClubMenuLinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.crashlytics.android.Crashlytics
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.firebase.iid.FirebaseInstanceId
import com.evdenor.manager.EvdeNorManager
import java.util.Hashtable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(paths = ["/main"])
@EventId(eventCode = 1)
class MainActivity : BaseMVPActivity<MainContract.Presenter>(), MainContract.View2 {
    /**
     * Tab currently shown; compared by isCurrentTab and written before the fragment swap in
     * selectTabInternal.
     */
    private var selectedTab: MainTab? = null
    /**
     * Set only for Home (0) and Category (1), so it keeps the last of those two tabs; restoreTab
     * reads it.
     */
    private var tabIndex = 0
    /**
     * True between onResume and onPause; gates the Checks event handler.
     */
    private var resumed = false

    /**
     * Tab name from the launching extras, written by the generated router binder and parsed into
     * selectedTab; it defaults to Home.
     */
    @JvmField
    var selectTab = MainTab.Home.tabName

    private var homeFragment: BaseFragment2? = null
    private var categoryFragment: BaseFragment2? = null
    private var cartFragment: BaseFragment2? = null
    private var accountFragment: BaseFragment2? = null
    private var socialFragment: SnsIndexFragment? = null
    private var unbeatenFragment: ReactNativeFragment? = null
    private var currentFragment: BaseFragment2? = null
    /**
     * Every tab fragment created so far, in creation order; showFragment hides all entries except
     * the target.
     */
    private val fragments = ArrayList<BaseFragment2>()

    /**
     * Last free-gift popup shown; a Cart click dismisses it.
     */
    private var giftPopup: FreeGiftPopup? = null

    private var localBroadcastManager: LocalBroadcastManager? = null
    private var endpointReceiver: EndpointArnReceiver? = null
    private var networkStateReceiver: NetworkStateReceiver? = null


    override fun getLayoutId() = R.layout.activity_main

    override fun shouldReportFinish() = false

    /**
     * Runs service setup and tracking off the calling thread; isFirstInstall is cleared only after
     * the other steps in the block have run.
     */
    private fun runStartupTasks() {
        TaskRunner.postBackground {
            initServices()
            setupPushManager()
            EventTracker.trackNotificationSwitch(this)
            EventTracker.trackBuild()
            AppPrefs.getInstance().isFirstInstall = false
        }
    }

    /**
     * Clears the gift flag on each activity creation, so checkLoginState loads the category again
     * until PushSettingCallback sets the flag.
     */
    private fun resetLaunchFlag() {
        AppPrefs.getInstance().cartFreeGiftStatus = false
    }

    override fun onStart() {
        super.onStart()
        initPushOnStart()
    }

    private fun initPushOnStart() {
        onPushReady()
    }

    /**
     * Empty hook reached from every onStart through initPushOnStart.
     */
    fun onPushReady() {}

    /**
     * Configures the push manager singleton: no location for registration, crash reporting and
     * registration on, both icons set, and the Android ID as user ID; it runs on the background
     * task.
     */
    private fun setupPushManager() {
        EvdeNorManager.getInstance(this).useLocationForRegistration = false
        EvdeNorManager.getInstance(this).isCrashReporting = true
        EvdeNorManager.getInstance(this).isRegistrationEnabled = true
        EvdeNorManager.getInstance(this).setSmallDefaultIcon(R.mipmap.new_icon)
        EvdeNorManager.getInstance(this).setDefaultLargeIcon(R.mipmap.new_icon)
        EvdeNorManager.getInstance(this).setUserId(DeviceInfoUtils.getAndroidId())
    }

    /**
     * The flag is reset before the background tasks start, and the event bus is registered after
     * both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetLaunchFlag()
        runStartupTasks()
        registerEventBus()
    }

    override fun readIntentExtras() {
        super.readIntentExtras()

        // Converts the bound tab name into a MainTab for the first selection made in onPostInit.
        selectedTab = MainTab.parse(selectTab)
        // Registers both receivers here, and onDestroy unregisters them; onDestroy unwraps these
        // fields with !!, so this call must have run first.
        registerEndpointReceiver()
    }

    override fun onInitViews() {
        super.onInitViews()
        try {
            // Tags the tab bar with module ID 6; any failure is logged and does not stop view
            // setup.
            val tabLayout = getCachedView(R.id.main_tab_list) as ClubMenuLinearLayout?
            tabLayout?.setTag(R.id.module_id, 6)
        } catch (t: Throwable) {
            logException(t)
        }
    }

    private fun showSplashAds() {
        SplashAdsLoader().requestSplashAds()
    }

    /**
     * Reads the "url" and "url_suffix" extras on the background task and passes them back to
     * openUrl through TaskRunner.post, but only when at least one of them is non-empty.
     */
    private fun handleDeepLink(intent: Intent) {
        TaskRunner.postBackground {
            val url = intent.getStringExtra("url")
            val urlSuffix = intent.getStringExtra("url_suffix")
            if (StringUtils.isNotEmpty(url) || StringUtils.isNotEmpty(urlSuffix)) {
                TaskRunner.post {
                    openUrl(url, urlSuffix)
                }
            }
        }
    }

    override fun createPresenter(): MainContract.Presenter = MainPresenter(this)

    /**
     * Wires the tab bar: it binds the four unbeaten-price views, installs click handling, selects
     * the initial tab, and then handles the intent's link and any deferred deep link, in that
     * order.
     */
    override fun onPostInit() {
        val tabLayout = getCachedView(R.id.main_tab_list) as ClubMenuLinearLayout?
        tabLayout?.bindTabs(getCachedView(R.id.unbeaten_price_btn) as TextView?, getCachedView(R.id.unbeaten_image) as ImageView?, getCachedView(R.id.unbeaten_price_bg), getCachedView(R.id.unbeaten_price_white_bg))

        val tabListLayout = getCachedView(R.id.main_tab_list) as ClubMenuLinearLayout?
        tabListLayout?.setListener(object : ClubMenuLinearLayout.MenuListener {
            // Each click sends its own event code with key "b" naming the tab before switching;
            // Cart also dismisses any open gift popup.
            override fun onCartClicked() {
                val kvs = Hashtable<String, Any>()
                kvs["b"] = "cart"
                trackTabSelection(4, kvs)

                selectTabInternal(MainTab.Cart)
                giftPopup?.dismiss()
            }

            // Tapping Home while it is already selected scrolls the React Native home page to the
            // top instead of switching.
            override fun onHomeClicked() {
                presenter.loadAccount()
                val kvs = Hashtable<String, Any>()
                kvs["b"] = "home"
                trackTabSelection(1, kvs)
                if (isCurrentTab(MainTab.Home)) {
                    (homeFragment as ReactNativeFragment).scrollToTop()
                } else {
                    selectTabInternal(MainTab.Home)
                }
            }

            override fun onCategoryClicked() {
                val kvs = Hashtable<String, Any>()
                kvs["b"] = "categories"
                trackTabSelection(2, kvs)
                selectTabInternal(MainTab.Category)
            }

            override fun onAccountClicked() {
                val kvs = Hashtable<String, Any>()
                kvs["b"] = "account"
                trackTabSelection(5, kvs)
                selectTabInternal(MainTab.Account)
            }

            // Tapping the social tab again refreshes its current page; otherwise it switches to
            // it.
            override fun onDiscoveryClicked() {
                presenter.loadCart()
                val kvs = Hashtable<String, Any>()
                kvs["b"] = "social"
                trackTabSelection(3, kvs)

                if (isCurrentTab(MainTab.Social)) {
                    socialFragment?.refreshCurrentPage()
                } else {
                    selectTabInternal(MainTab.Social)
                }
            }

            // Tapping the unbeaten tab again scrolls its page to the top.
            override fun onLowestPriceClicked() {
                val kvs = Hashtable<String, Any>()
                kvs["b"] = "unbeaten"
                trackTabSelection(6, kvs)

                if (isCurrentTab(MainTab.Unbeaten)) {
                    if (unbeatenFragment != null) {
                        unbeatenFragment?.scrollToTop()
                    }
                } else {
                    selectTabInternal(MainTab.Unbeaten)
                }
            }
        })
        // selectedTab must not be null here, because showTabFragment unwraps it with !!.
        selectTabInternal(selectedTab)
        handleDeepLink(intent)
        DeferredDeeplinkHandler(this).handleDeepLink(this)
    }

    /**
     * Reports the tab event with the tab bar as the source view.
     */
    private fun trackTabSelection(eventCode: Int, kvs: Hashtable<String, Any>) {
        EventTracker.trackEvent(getCachedView(R.id.main_tab_list) as ClubMenuLinearLayout?, eventCode, this, kvs)
    }

    private fun isCurrentTab(Home: MainTab?): Boolean {
        return selectedTab == Home
    }

    /**
     * If an update is pending, a forced update shows its dialog after countdown(1), bound to this
     * activity's lifecycle. Otherwise the enabled flag is cleared so this branch runs once, and
     * the presenter is asked to showTab. Splash ads are requested in both cases.
     */
    @SuppressLint("CheckResult")
    override fun onLateInit() {
        super.onLateInit()
        if (AppUpdater.enabled) {
            if (AppUpdater.forceUpdate) {
                countdown(1).lifecycle(this).subscribe { AppUpdater.showUpdateDialog(true, this) }
            } else {
                AppUpdater.enabled = false
                presenter.showTab(DeviceInfoUtils.getAndroidId())
            }
        }
        showSplashAds()
    }

    /**
     * Creates the tab's fragment if needed, tells the outgoing fragment it is hidden, then shows
     * the target in one transaction. commitAllowingStateLoss lets the commit go through even after
     * the state has been saved. Cart, Account, Social and Unbeaten leave tabIndex unchanged.
     */
    private fun showTabFragment(tab: MainTab?) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        createFragmentForTab(tab!!)
        currentFragment?.trackPageHide()
        when (tab) {
            MainTab.Home -> {
                tabIndex = 0
                showFragment(homeFragment, transaction, null)
            }
            MainTab.Category -> {
                tabIndex = 1
                showFragment(categoryFragment, transaction, null)
            }
            MainTab.Cart -> showFragment(cartFragment, transaction, null)
            MainTab.Account -> showFragment(accountFragment, transaction, null)
            MainTab.Social -> showFragment(socialFragment, transaction, null)
            MainTab.Unbeaten -> showFragment(unbeatenFragment, transaction, null)
            else -> {
            }
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * Hides every tracked fragment except the target; if the target is not in the list, indexOf
     * gives -1 and all of them are hidden. The target is then shown or added in main_container.
     */
    private fun showFragment(targetFragment: BaseFragment2?, transaction: FragmentTransaction, data: Bundle?) {
        val focusIndex = fragments.indexOf(targetFragment)
        for (i in 0 until fragments.size) {
            if (focusIndex != i) {
                hideFragment(transaction, ListUtils.getOrNull(fragments, i))
            }
        }
        showOrAddFragment(transaction, targetFragment, data, R.id.main_container)
    }

    /**
     * Returns to Category if that was the last Home/Category tab shown, clearing the cart badge;
     * otherwise it returns to Home. Does nothing while the activity is not shown.
     */
    private fun restoreTab() {
        if (!isShown) {
            return
        }
        if (tabIndex == 1) {
            selectTabInternal(MainTab.Category)
            updateTabBadge(MainTab.Cart, false, 0)
        } else {
            selectTabInternal(MainTab.Home)
        }
    }

    /**
     * Returns early when the tab bar already marks this tab as selected, so repeated clicks do not
     * rebuild the transaction; if the tab bar view is missing, the switch always proceeds.
     */
    private fun selectTabInternal(tab: MainTab?) {
        val mainTabList = getCachedView(R.id.main_tab_list) as ClubMenuLinearLayout?
        if (mainTabList != null && mainTabList.isTabSelected(tab)) {
            return
        }

        selectedTab = tab
        mainTabList?.setSelectMenu(tab)
        showTabFragment(tab)
    }

    /**
     * Builds each tab's fragment at most once and appends it to fragments. Home takes its
     * properties from a pending deferred deep link URI first, otherwise from the intent's
     * "initialProperties" bundle. Category is a React Native page or a native CategoriesFragment,
     * depending on HomeAbTestConfig.
     */
    private fun createFragmentForTab(tab: MainTab) {
        val intent = intent
        when (tab) {
            MainTab.Home -> if (homeFragment == null) {
                val bundle: Bundle?
                if (DeferredDeeplinkHandler.deepLinkUri != null) {
                    bundle = Bundle()
                    bundle.putString("url", DeferredDeeplinkHandler.deepLinkUri.toString())
                } else {
                    bundle = intent.getBundleExtra("initialProperties")
                }
                homeFragment = ReactNativeFragment.create("Home", bundle) as BaseFragment2
                fragments.add(homeFragment!!)
            }
            MainTab.Category -> if (categoryFragment == null) {
                categoryFragment = if (HomeAbTestConfig.isRnCategoryPage()) {
                    ReactNativeFragment.create("Category", null) as BaseFragment2
                } else {
                    CategoriesFragment() as BaseFragment2
                }
                fragments.add(categoryFragment!!)
            }
            MainTab.Cart -> if (cartFragment == null) {
                val cartBundle = Bundle()
                cartBundle.putString("from", "tab")
                cartFragment = ReactNativeFragment.create("Cart", cartBundle) as BaseFragment2
                fragments.add(cartFragment!!)
            }
            MainTab.Account -> if (accountFragment == null) {
                accountFragment = ReactNativeFragment.create("UserCenter") as BaseFragment2
                fragments.add(accountFragment!!)
            }
            MainTab.Social -> if (socialFragment == null) {
                socialFragment = SnsIndexFragment()
                fragments.add(socialFragment!!)
            }
            MainTab.Unbeaten -> {
                if (unbeatenFragment == null) {
                    unbeatenFragment = ReactNativeFragment.create("Act", buildUnbeatenArgs())
                    fragments.add(unbeatenFragment!!)
                }
            }
        }
    }

    /**
     * When a non-empty unbeaten URL is configured, it stores the full URL under "url" and copies
     * each query parameter into "params". For example, "act?x=1&y=2" gives params {x="1", y="2"}.
     * Android's getQueryParameter returns the first value of a repeated name. "from" is always set
     * to "tab".
     */
    private fun buildUnbeatenArgs(): Bundle {
        val args = Bundle()
        if (HomeAbTestConfig.getUnbeatenUrl() != "") {
            val uri = Uri.parse(HomeAbTestConfig.getUnbeatenUrl())
            val names = uri.queryParameterNames
            val rnPropertys = Bundle()
            for (name in names) {
                rnPropertys.putString(name, uri.getQueryParameter(name))
            }
            args.putString("url", uri.toString())
            args.putBundle("params", rnPropertys)
        }
        args.putString("from", "tab")
        return args
    }

    /**
     * Records the shown fragment as currentFragment, which the forwarding methods below read.
     */
    override fun showOrAddFragment(ft: FragmentTransaction, targetFragment: BaseFragment2?, bundle: Bundle?, @IdRes idRes: Int) {
        super.showOrAddFragment(ft, targetFragment, bundle, idRes)
        currentFragment = targetFragment
    }

    /**
     * Rebinds the new extras through Router, which can change selectTab, reselects the tab, and
     * opens any URL directly on this call rather than through the background task.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val url = intent.getStringExtra("url")
        val urlSuffix = intent.getStringExtra("url_suffix")
        Router.bindParams(this, intent.extras)
        selectedTab = MainTab.parse(selectTab)
        selectTabInternal(selectedTab)
        openUrl(url, urlSuffix)
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    /**
     * On each resume, in order: mark resumed, load category unless the gift flag is set, refresh
     * the presenter and check login, clear cartStatus, emit a logout event if needed, fix the
     * status bar, check for React Native updates, and pass the "r_uid" cookie to statistics.
     */
    override fun onResume() {
        super.onResume()
        resumed = true
        checkLoginState()
        refreshPresenter()
        notifyPresenterStart()
        if (AppPrefs.getInstance().cartStatus) {
            AppPrefs.getInstance().cartStatus = false
        }
        notifyLogOut()
        refreshCurrentFragment()
        RnUpdater.checkUpdate()
        val uid = CookieHelper.getCookieValue("r_uid")
        UserStatistics.setUid(uid)
    }

    /**
     * Sends a "LOG_OUT" JS event on each resume while logged out, but only once React Native is
     * ready and a React context exists.
     */
    private fun notifyLogOut() {
        if (!LoginSession.isLoggedIn && RnUpdateManager.isReady) {
            val manager = FFApplication.instance.reactNativeHost.reactInstanceManager
            val rnContext = manager.currentReactContext
            if (rnContext != null) {
                val emitter = rnContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                emitter?.emit("LOG_OUT", null)
            }
        }
    }

    /**
     * Posts to the decor view, so setStatusBarWhite runs later on the view's queue. An exception
     * there happens outside the outer try, so the posted block has its own catch.
     */
    private fun refreshCurrentFragment() {
        val window = window ?: return

        try {
            window.decorView.post {
                try {
                    currentFragment?.setStatusBarWhite()
                } catch (e: Exception) {
                    CrashLogger.logThrowable(e)
                }
            }
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }
    }

    private fun checkLoginState() {
        if (!AppPrefs.getInstance().cartFreeGiftStatus) {
            presenter.loadCategory()
        }
    }

    private fun refreshPresenter() {
        presenter.refresh()
    }

    /**
     * Shows the popup only when hasGift is true, anchors it to the tab bar, and passes
     * PushSettingCallback, which sets the gift flag read by checkLoginState.
     */
    override fun showFreeGift(data: FreeGiftShowData?) {
        if (data?.hasGift == true) {
            giftPopup = FreeGiftPopup(this)
            val navLayout = getCachedView(R.id.main_tab_list) as ClubMenuLinearLayout
            giftPopup?.show(this, navLayout, data, PushSettingCallback)
            giftPopup?.scheduleAutoDismiss()
        }
    }

    /**
     * Shows the count on the Cart tab badge, with the prompt on.
     */
    override fun setContentWithStatusBar(count: Int) {
        updateTabBadge(MainTab.Cart, true, count)
    }

    fun notifyPresenterStart() {
        presenter.checkLogin()
    }

    /**
     * Badge count is the dot info count plus 1 when logged in. For example, count 3 while logged
     * in gives 4; null info while logged out gives 0 with no prompt.
     */
    override fun showAccountDot(info: AccountDotInfo?) {
        val loggedIn = if (LoginSession.isLoggedIn) 1 else 0
        updateTabBadge(MainTab.Account, info?.redDotPrompt == true, (info?.count ?: 0) + loggedIn)
    }

    override fun showCountdown(startNum: Long?, interval: Long?) {
        AppUpdater.checkVersion(startNum, interval, this)
    }

    /**
     * Reloads with the error only when the current tab is Home, Unbeaten or Cart; other tabs
     * ignore it.
     */
    fun showError(errorInfo: String) {
        if (currentFragment === homeFragment) {
            (homeFragment as ReactNativeFragment).reloadOnError(errorInfo)
        } else if (currentFragment === unbeatenFragment) {
            (unbeatenFragment as ReactNativeFragment).reloadOnError(errorInfo)
        } else if (currentFragment === cartFragment) {
            (cartFragment as ReactNativeFragment).reloadOnError(errorInfo)
        }
    }

    override fun onReload() {
        val progressBar = getCachedView(R.id.progressBar) as ProgressBar?
        progressBar?.visibility = View.VISIBLE
    }

    override fun onPageLoaded() {
        val progressBar = getCachedView(R.id.progressBar) as ProgressBar?
        progressBar?.visibility = View.GONE
    }

    /**
     * Passes the badge state for one tab to the tab bar, if it is present.
     */
    fun updateTabBadge(target: MainTab, prompt: Boolean, count: Int) {
        val tabList = getCachedView(R.id.main_tab_list) as ClubMenuLinearLayout?
        tabList?.onBadgeCountChanged(target, prompt, count)
    }

    override fun setStatusBarTextWhite() {

    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * only shows the toast.
     */
    private var lastBackPressTime = 0L

    /**
     * Back is fully handled by handleBackPress and returns false; other keys go to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                handleBackPress()
                return false
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * A second press within 3000 ms finishes all activities and ends the process. For example,
     * presses at 10000 and 12500 ms (gap 2500) exit, but 10000 then 13500 (gap 3500) shows the
     * toast again and restarts the window.
     */
    private fun handleBackPress() {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastBackPressTime <= 3000) {
            ActivityUtils.finishAllActivities()
            System.exit(0)
        } else {
            lastBackPressTime = currentTimeMillis
            val quitPromptString = resources.getString(R.string.click_again_to_exit)
            ToastUtils.showToast(quitPromptString)
        }
    }

    /**
     * Makes sure the Home fragment exists, then opens a web page only when url is non-empty. The
     * suffix is joined with '?' or '&', depending on whether the URL already has a query: "p?id=1"
     * plus "a=b" becomes "p?id=1&a=b".
     */
    private fun openUrl(url: String?, urlSuffix: String?) {
        if (homeFragment == null) {
            selectTabInternal(MainTab.Home)
        }
        var url = url
        if (!TextUtils.isEmpty(url)) {
            val defaultUrl: String = NetworkHelper.baseUrl
            url = if (!TextUtils.isEmpty(url)) url!! else defaultUrl
            if (!TextUtils.isEmpty(urlSuffix)) {
                val s = if (!url.contains("?")) '?' else '&'
                url += "$s$urlSuffix"
            }
            if (url.isNotEmpty()) {
                CommonWebPageActivity.start(this, url)
            }
        }
    }

    /**
     * When Cart is current and the result has no data, it restores the previous tab and does not
     * forward the result; otherwise the result goes to the current fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (currentFragment == cartFragment && data == null) {
            restoreTab()
        } else {
            currentFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getTraceInfo(): TraceInfo? {
        return currentFragment?.traceInfo
    }

    override fun onContentLayoutReady(status: Int) {
        super.onContentLayoutReady(status)
        currentFragment?.onStatusChanged(status)
    }

    override fun onCustomEvent(key: String?) {
        super.onCustomEvent(key)
        currentFragment?.onTextReceived(key)
    }

    override fun notifyPageHide() {
        super.notifyPageHide()
        currentFragment?.trackPageHide()
    }

    /**
     * Uses the current fragment's page-load statistics, falling back to traceDelegate when no
     * fragment is shown.
     */
    override fun getStatistic(): PageLoadListener {
        return currentFragment?.getStatistic()
                ?: traceDelegate as PageLoadListener
    }

    fun getCurrentTabFragment(): BaseFragment2? {
        return currentFragment
    }

    /**
     * Listens for the endpoint-ARN action on the local broadcast manager, then also registers for
     * connectivity broadcasts.
     */
    private fun registerEndpointReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter().apply {
            addAction("club.factory.action.update_endpointarn")
        }
        endpointReceiver = EndpointArnReceiver()
        localBroadcastManager!!.registerReceiver(endpointReceiver!!, intentFilter)
        registerNetworkStateReceiver()
    }

    /**
     * Runs on the startup background task: it requests the Firebase token asynchronously, runs the
     * CookieHelper setters in sequence, and calls flushCookies last, after all of them.
     */
    private fun initServices() {
        fetchFirebaseToken()
        CookieHelper.setTmpAuthorization("")
        CookieHelper.setAndroidId()
        CookieHelper.syncLocalCookies()
        CookieHelper.setCoordinate()
        CookieHelper.setCountry()
        CookieHelper.setDeviceToken()
        CookieHelper.updateStatistics()
        CookieHelper.flushCookies()
    }

    /**
     * The token arrives later in FirebaseTokenCallback, not in this call.
     */
    private fun fetchFirebaseToken() {
        val instanceId = FirebaseInstanceId.getInstance()
        instanceId.instanceId.addOnCompleteListener(FirebaseTokenCallback)
    }

    /**
     * Acts only on a non-null language code that differs from the current one: it saves the code
     * to the cookie and the language settings, then restarts on the same tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LanguageInfoHolder?) {
        val newLanguageCode = event?.languageInfo?.languageCode
        if (newLanguageCode != null && LanguageHelper.isLanguageChanged(newLanguageCode)) {
            CookieHelper.setLanguageCode(newLanguageCode)
            LanguageHelper.setLanguage(newLanguageCode)
            restartWithTab()
        }
    }

    /**
     * Acts only when the country values changed; element 1 becomes the statistics country code, so
     * the array needs at least two entries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(holder: StringArrayHolder?) {
        val countries = holder?.values
        if (countries != null && CountryHelper.isCountryChanged(countries)) {
            CountryHelper.saveCountry(countries)
            UserStatistics.setCountryCode(countries[1])
            CookieHelper.setCountry()
            restartWithTab()
        }
    }

    /**
     * Refreshes the presenter only while resumed; events that arrive while paused are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Checks) {
        if (resumed) {
            presenter.refresh()
        }
    }

    /**
     * Unregisters the event bus only if it is registered, removes both receivers, and flushes the
     * log last.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        localBroadcastManager!!.unregisterReceiver(endpointReceiver!!)
        unregisterNetworkStateReceiver()

        XlogManager.flushLog()
    }

    /**
     * Puts the current tab into the "select_tab" extra of the same intent, so the restarted
     * activity's router binding selects it again.
     */
    private fun restartWithTab() {
        val intent = intent
        selectedTab?.let { intent.putExtra("select_tab", it.tabName) }
        finish()
        startActivity(intent)
    }

    /**
     * Reuses an existing receiver instance and registers it for connectivity changes.
     */
    private fun registerNetworkStateReceiver() {
        if (networkStateReceiver == null) {
            networkStateReceiver = NetworkStateReceiver()
        }
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkStateReceiver, filter)
    }

    private fun unregisterNetworkStateReceiver() {
        val receiver = networkStateReceiver
        if (receiver != null) {
            unregisterReceiver(receiver)
        }
    }

    /**
     * Refreshes the device-token cookie when the endpoint-ARN local broadcast arrives.
     */
    private inner class EndpointArnReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "club.factory.action.update_endpointarn" -> {
                    CookieHelper.setDeviceToken()
                }
            }
        }
    }


    /**
     * Creates the map on first use. A null lookup is stored as null, and the next get returns null
     * again, so missing views are searched with findViewById on every call.
     */
    fun getCachedView(idResId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![idResId]
        if (view == null) {
            view = findViewById(idResId)
            viewCache!![idResId] = view
        }
        return view
    }

    override fun logPageView() {
    }

    /**
     * Empties the cache so the next getCachedView looks each view up again.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun getPageName(): String {
        return "main"
    }

    override fun shouldTrackPageHide() = false

    companion object {
        /**
         * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android
         * requires it to start an activity from outside one.
         */
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, MainActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
