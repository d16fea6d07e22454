/*
 * Abstract base activity that runs a fixed startup sequence for every screen. onCreate first marks
 * native start timing and sets up analytics loggers, reading the incoming trace info. It then
 * inflates the content layout, optionally wrapped in a status-bar-compatible root, and calls the
 * hooks readIntentExtras, initTraceInfo, onInitViews, onPostInit and onLateInit in that order. The
 * trace info built here is put on in-app intents so the next page can see where it came from.
 * onStart and onStop pair the page impression, app indexing and web view show/hide notifications.
 * A weak reference to the most recently created or started activity is kept in the companion
 * object.
 */
package club.daltelio.baselibrary.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatDelegate
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager

import butterknife.ButterKnife

import club.daltelio.annotation.Route
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.analytics.EventTracker
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.language.LanguageHelper
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.DebugTracer
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.PageLoadListener
import club.daltelio.baselibrary.statistic.user.EventTracker as PageTracker
import club.daltelio.baselibrary.statistic.user.UserStatistics
import club.daltelio.baselibrary.utils.PaymentUtils
import club.daltelio.baselibrary.utils.SoftKeyboardFixer
import club.daltelio.baselibrary.utils.StatusBarUtils
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.baselibrary.widget.StatusBarCompatRootLayout

import com.crashlytics.android.Crashlytics
import com.facebook.CallbackManager
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.FirebaseUserActions
import com.google.firebase.appindexing.Indexable
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.greenrobot.eventbus.EventBus

import java.lang.ref.WeakReference

abstract class BaseActivity : RxAppCompatActivity(), TracedPage {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var appEventsLogger: AppEventsLogger? = null
    private var statusBarLayout: StatusBarCompatRootLayout? = null
    private var callbackManager: CallbackManager? = null
    /**
     * Timing tracker for this page: onCreate marks native start and render start, the first
     * pre-draw marks native end, and registerPreDrawListener marks render end.
     */
    @JvmField
    protected val traceDelegate = DebugTracer.ViewTracker(this)

    /**
     * Built in initTraceInfo and null before that; it is the trace info this page attaches to
     * outgoing in-app intents.
     */
    @JvmField
    protected var traceInfo: TraceInfo? = null
    /**
     * Trace info sent by the launching page under "page_trace_info"; it stays null when the intent
     * carries no such extra.
     */
    private var pageTraceInfo: TraceInfo? = null

    /**
     * Creates a manager only while none exists; initAnalytics also creates one, so this path
     * matters mainly for calls made before onCreate reaches that step.
     */
    fun getCallbackManager(): CallbackManager {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create()
        }
        return callbackManager!!
    }

    /**
     * Set in the initializer so it is already enabled before any layout is inflated in onCreate.
     */
    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Recorded before anything else so the companion activity points here even if a later step
        // throws.
        instance = WeakReference(this)
        traceDelegate.markNativeStart()
                .onRenderStart()

        // A failure in the framework onCreate is logged and swallowed so the rest of the setup
        // still runs.
        try {
            super.onCreate(savedInstanceState)
        } catch (throwable: Throwable) {
            XlogManager.logInfo("BaseActivity_create", throwable.message)
            throwable.printStackTrace()
            Crashlytics.logException(throwable)
        }

        //初始化analytics
        initAnalytics()

        // Layout failures are also only logged; ButterKnife binding and the hooks below then run
        // against whatever content exists.
        try {
            setContentLayout()
        } catch (throwable: Throwable) {
            XlogManager.logInfo("BaseActivity_setContent", throwable.message)
            Crashlytics.logException(throwable)
            throwable.printStackTrace()
        }

        // One-shot listener: the first frame about to be drawn marks the end of native startup,
        // then the listener removes itself so later frames do not mark it again.
        window?.decorView?.let { decorView ->
            val vto = decorView.viewTreeObserver
            vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    traceDelegate.markNativeEnd()
                    // An observer captured earlier can die when the view tree is rebuilt, and
                    // removing from a dead observer throws, so the decor view's current observer
                    // is used instead.
                    if (vto.isAlive) {
                        vto.removeOnPreDrawListener(this)
                    } else {
                        decorView.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    return true
                }
            })
        }

        // Views are bound before the hooks run. initTraceInfo depends on pageTraceInfo, which
        // initAnalytics already read, so subclass hooks can rely on bound views, intent params and
        // traceInfo.
        ButterKnife.bind(this)
        readIntentExtras()
        initTraceInfo()
        onInitViews()
        onPostInit()
        // The network phase starts after onPostInit, so requests fired in onLateInit fall inside
        // it.
        traceDelegate.onNetworkStart()
        onLateInit()
    }

    /**
     * Runs from onStart, so an impression is recorded each time the page becomes visible again,
     * not only on creation.
     */
    open fun logPageView() {
        if (shouldTrackPage()) {
            PageTracker.trackImpression(this)
        }
    }

    override fun startActivityFromFragment(fragment: Fragment?, intent: Intent?, requestCode: Int, options: Bundle?) {
        // Uses the fragment's own trace info when it is a BaseFragment2 with non-null info,
        // otherwise the activity's.
        attachTraceInfo(intent, (fragment as? BaseFragment2)?.traceInfo ?: getTraceInfo())
        super.startActivityFromFragment(fragment, intent, requestCode, options)
    }

    /**
     * Only intents whose action or target class name contains "club.daltelio" get the extra; other
     * intents and a null intent are left unchanged.
     */
    private fun attachTraceInfo(intent: Intent?, traceInfo: TraceInfo?) {
        // 对外不加参数, 对内跳转加上参数
        if (intent != null && (intent.action?.contains("club.daltelio") == true || intent.component?.className?.contains("club.daltelio") == true)) {
            intent.putExtra("page_trace_info", traceInfo)
        }
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // Intents started through this overload get the activity's trace info before launch.
        attachTraceInfo(intent, getTraceInfo())
        super.startActivityForResult(intent, requestCode)
    }

    /**
     * Runs before setContentLayout. It reads pageTraceInfo early so initTraceInfo can use it, and
     * it replaces any callback manager created earlier by getCallbackManager.
     */
    protected open fun initAnalytics() {
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)

        appEventsLogger = AppEventsLogger.newLogger(this)
        pageTraceInfo = intent?.extras?.getParcelable<TraceInfo>("page_trace_info")
        callbackManager = CallbackManager.Factory.create()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

    }

    protected open fun setContentLayout() {
        // A layout id of 0 means nothing is inflated here and the subclass sets its own content.
        if (getLayoutId() != 0) {
            if (shouldUseStatusBarLayout()) {
                setContentWithStatusBar(getLayoutId())
            } else {
                setContentView(getLayoutId())
            }
        }
    }

    /**
     * The layout is inflated with attachToRoot false so it gets the compat root's layout params,
     * then added once explicitly; SoftKeyboardFixer is attached after setContentView so
     * android.R.id.content exists.
     */
    private fun setContentWithStatusBar(@LayoutRes layoutId: Int) {
        statusBarLayout = StatusBarCompatRootLayout(this)
        statusBarLayout!!.setStatusBarViewVisible(true)
        statusBarLayout!!.setStatusBarViewBg(Color.WHITE)
        val root = LayoutInflater.from(this).inflate(layoutId, statusBarLayout, false)
        statusBarLayout!!.addView(root)
        super.setContentView(statusBarLayout)

        SoftKeyboardFixer.attach(findViewById(android.R.id.content))

        applyStatusBarStyle()
    }

    protected open fun shouldUseStatusBarLayout(): Boolean {
        // By default only API 21 and above use the compat root; older devices get the plain
        // layout.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    /**
     * On API 21+ the real status bar turns transparent and content extends under it, with the
     * root's white status bar view drawn behind; below 21 that view is hidden, which happens only
     * when a subclass enables the compat root there.
     */
    private fun applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
            // 内容延伸到状态栏下方
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            statusBarLayout?.setStatusBarViewVisible(false)
        }
    }

    open fun onContentLayoutReady(layoutId: Int) {

    }

    override fun onResume() {
        // The status bar text style is reapplied on every resume; exceptions from super.onResume
        // or the style call are logged, not rethrown.
        try {
            super.onResume()
            setStatusBarTextWhite()
        } catch (e: Exception) {
            XlogManager.logInfo("BaseActivity_resume", e.message)
            e.logException()
        }
    }

    fun setStatusBarEnabled(enabled: Boolean) {
        // No effect when the content was set without the compat root.
        if (statusBarLayout != null) {
            statusBarLayout!!.setStatusBarViewVisible(enabled)
        }
    }

    open fun setStatusBarTextWhite() {
        StatusBarUtils.setStatusBarColor(this, StatusBarUtils.StatusBarStyle.WHITE, false, true)
    }

    open fun onInitViews() {

    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets resources resolve with the language chosen by
        // LanguageHelper.
        super.attachBaseContext(LanguageHelper.wrapContext(newBase))
    }

    /**
     * 跟踪
     */
    override fun getTraceInfo(): TraceInfo? {
        return traceInfo
    }

    /**
     * 是否需要记录页面展示
     */
    open fun shouldTrackPage(): Boolean {
        return true
    }

    /**
     * 该页面是否需要在activity onstop的时候记录该数据
     *
     * @return boolean
     */
    open fun shouldTrackPageHide(): Boolean {
        return true
    }

    /**
     * finish 时若只剩当前页面是否打开首页（默认true）
     */
    open fun shouldReportFinish(): Boolean {
        return true
    }

    open fun readIntentExtras() {
        // Router.bindParams fills this page's fields from the extras.
        val intent = intent
        Router.bindParams(this, intent.extras)
    }

    open fun initTraceInfo() {
        // Page id and referrer url come from the launching page's trace info (0 and null when it
        // is absent), and the last argument is this page's own url.
        traceInfo = TraceInfo(
                pageTraceInfo?.pageId ?: 0,
                UserStatistics.getViewState(this),
                pageTraceInfo?.url,
                // 当前页面 url
                getPageUrl()
        )

    }

    open fun onPostInit() {

    }

    open fun onLateInit() {

    }

    override fun isShown(): Boolean {
        // A stopped but still alive activity still counts as shown.
        return !(isDestroyed || isFinishing)
    }

    fun indexPage() {
        // Both the indexable and the action default to null, so nothing is sent unless a subclass
        // overrides them; errors are logged only.
        try {
            val indexable = getAppIndexable()
            val action = getAppIndexAction()
            if (indexable != null) {
                FirebaseAppIndex.getInstance().update(indexable)
            }
            if (action != null) {
                FirebaseUserActions.getInstance().start(action)
            }
        } catch (throwable: Throwable) {
            XlogManager.logInfo("BaseActivity_start_index", throwable.message)
            Crashlytics.logException(throwable)
        }
    }

    open fun getAppIndexable(): Indexable? {
        return null
    }

    fun unindexPage() {
        // getAppIndexAction is called again here, so it should return the same action that
        // indexPage started.
        try {
            val action = getAppIndexAction()
            if (action != null) {
                FirebaseUserActions.getInstance().end(action)
            }
        } catch (throwable: Throwable) {
            XlogManager.logInfo("BaseActivity_stop_index", throwable.message)
            Crashlytics.logException(throwable)
        }
    }

    open fun getAppIndexAction(): Action? {
        return null
    }

    /**
     * Call once the real content has rendered; the next pre-draw marks render end once and then
     * removes itself.
     */
    protected fun registerPreDrawListener() {
        window?.decorView?.let { decorView ->
            val vto = decorView.viewTreeObserver
            // 内容布局绘制前记录渲染结束
            vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    traceDelegate.onRenderEnd()
                    if (vto.isAlive) {
                        vto.removeOnPreDrawListener(this)
                    } else {
                        decorView.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    return true
                }
            })
        }
    }

    override fun getStatistic(): PageLoadListener {
        return traceDelegate
    }

    override fun getContext(): Context {
        return this
    }

    override fun onPageLoaded() {

    }

    override fun onReload() {

    }

    override fun getWebView(): BaseWebView? {
        return null
    }

    override fun getPageUrl(): String? {
        return null
    }

    override fun getPageId(): Int {
        // Read from the @EventId annotation on the concrete class; 0 when it is absent.
        val annotation = javaClass.getAnnotation(EventId::class.java)
        return annotation?.eventCode ?: 0
    }

    open fun getPageName(): String {
        return ""
    }

    open fun showOrAddFragment(transaction: FragmentTransaction, fragment: BaseFragment2?, args: Bundle?, @IdRes containerId: Int) {
        // A new fragment is added with args; an already added one is only shown and args are
        // ignored. The caller commits the transaction.
        if (fragment == null) return
        if (!fragment.isAdded) {
            if (args != null) {
                fragment.arguments = args
            }
            transaction.add(containerId, fragment)
        } else {
            transaction.show(fragment)
        }
    }

    fun registerEventBus() {
        // The isRegistered check prevents a second registration; a failed register, such as for a
        // class with no subscriber methods, is logged instead of thrown.
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this)
            } catch (e: Exception) {
                XlogManager.logInfo("BaseActivity_register", e.message)
                e.logException()
            }
        }
    }

    fun unregisterEventBus() {
        // Does nothing when not registered, so it can be called unconditionally.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onJsMessage(message: String) {

    }

    protected fun requestNoTitleFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    protected fun setImmersiveFlags() {
        // Sticky immersive mode lets the bars reappear briefly on a swipe and hide again.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN or // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    fun getFirebaseAnalytics(): FirebaseAnalytics {
        // Falls back to the shared instance when called before initAnalytics has run.
        return firebaseAnalytics ?: FirebaseAnalytics.getInstance(this)
    }

    open fun getDeepLink(): String? {
        // Only the first path of the @Route annotation is used, appended to the fixed prefix;
        // without @Route it returns null.
        val route = javaClass.getAnnotation(Route::class.java)
        return if (route != null) {
            "fromfactory://app.shop.example" + route.paths[0]
        } else null

    }

    open fun onCustomEvent(json: String?) {

    }

    fun logFacebookEvent(key: String) {
        // Passes the stored logger, which is null if called before initAnalytics.
        EventTracker.getInstance().logFacebookEvent(appEventsLogger, key)
    }

    fun logFirebaseEvent(key: String, bundle: Bundle?) {
        EventTracker.getInstance().logFirebaseEvent(firebaseAnalytics, key, bundle)
    }

    fun getAppEventsLogger(): AppEventsLogger {
        return appEventsLogger ?: AppEventsLogger.newLogger(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Facebook login or share results are forwarded only once a callback manager exists;
        // payment results are always offered to PaymentUtils.
        if (callbackManager != null) {
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
        PaymentUtils.handlePaymentResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        PaymentUtils.clearCallback()
    }

    override fun onStart() {
        super.onStart()
        // Refreshed on start, so returning to an older activity makes it the current one again.
        instance = WeakReference(this)
        logPageView()
        indexPage()
        notifyPageShow()
    }

    /**
     * 在 HTML 页面使用 CFNative 对象
     */
    open fun notifyPageShow() {
        // The script checks for CFNative and its onPageShow method first, so pages without the
        // bridge do not raise a JavaScript error.
        getWebView()?.runJavascript("if (window.CFNative != null && window.CFNative.hasOwnProperty(\"onPageShow\")) {" +
                "window.CFNative.onPageShow()}")
    }

    open fun notifyPageHide() {
        // The time spent on the page is recorded when it hides, unless a subclass opts out.
        if (shouldTrackPageHide()) {
            PageTracker.trackStay(this)
        }

        getWebView()?.runJavascript("if (window.CFNative != null && window.CFNative.hasOwnProperty(\"onPageHide\")) {" +
                "window.CFNative.onPageHide()}")
    }

    override fun onStop() {
        // unindexPage and notifyPageHide run before super.onStop, so an exception in either also
        // skips super.onStop.
        try {
            unindexPage()
            notifyPageHide()
            super.onStop()
        } catch (e: Exception) {
            XlogManager.logInfo("BaseActivity_stop", e.message)
            e.logException()
        }
    }

    override fun finish() {
        try {
            // super.finish runs first. When BaseApplication.isInitialized is false,
            // shouldReportFinish is true and ActivityUtils lists exactly one activity, the main
            // deep link is opened.
            super.finish()
            if (BaseApplication.isInitialized) {
                return
            }
            if (shouldReportFinish() && com.blankj.utilcode.util.ActivityUtils.getActivityList().size == 1) {
                Router.open(this, DeepLinks.mainUrl())
            }
        } catch (e: Exception) {
            XlogManager.logInfo("BaseActivity", e.message)
            e.logException()
        }

    }

    open val pageTag: String
        get() = ""

    fun hideFragment(transaction: FragmentTransaction, fragment: BaseFragment2?) {
        // Null or not yet added fragments are skipped.
        if (fragment != null) {
            if (fragment.isAdded()) {
                transaction.hide(fragment)
            }
        }
    }

    companion object {
        /**
         * Held weakly so remembering the last activity does not keep it from being collected after
         * destruction.
         */
        private var instance: WeakReference<BaseActivity>? = null

        @Suppress("IfThenToElvis")
        val activity: BaseActivity?
            get() {
                val ref = instance
                return if (ref != null)
                    ref.get()
                else
                    null
            }
    }
}
