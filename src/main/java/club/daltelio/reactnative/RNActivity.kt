/*
 * Shows the React Native component named by the "initialPage" extra inside rn_container, driven by
 * the application-wide ReactInstanceManager. onCreate reads the extras and registers for EventBus,
 * then checkBundleUpdate either checks for updates in the background or shows a loading dialog and
 * a navigation overlay while it forces an update. The EventBus handlers then respond: a
 * BundleHolder for this page creates a fresh root view and runs initReactView, and a BundleState
 * reveals the error layout. Lifecycle, back and menu key events are passed to the instance
 * manager, and focus and blur events go to JS tagged with the root view's rootTag.
 */
package club.daltelio.reactnative

import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.language.LanguageHelper
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.statistic.user.UserStatistics
import club.daltelio.baselibrary.utils.RNScriptLoader
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.utils.StatusBarUtils
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.view.BaseReactNativeActivity
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.rn.update.RnUpdateManager
import club.daltelio.rn.update.RnUpdater
import club.daltelio.rn.update.bundle.BundleHolder
import club.daltelio.rn.update.bundle.BundleState
import club.daltelio.rn.update.bundle.IntHolder
import club.daltelio.widget.IconFontTextView

import com.crashlytics.android.Crashlytics
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.modules.i18nmanager.I18nUtil

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.rn_container.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Hosts a React Native page.
 */
@Route(paths = ["/native_rn"])
open class RNActivity : BaseReactNativeActivity<RnPageContracts.RnPagePresenter>(), RnPageContracts.RnPageView {
    /**
     * Set from the "url" initial property in onCreate, replaced by onCustomEvent, and returned by
     * getPageUrl for tracing.
     */
    private var url: String? = null
    private var traceInfo2: TraceInfo? = null
    /**
     * Becomes true on the first onResume and is never reset, so shouldTrackPage is false only
     * before the first resume.
     */
    private var resumed = false

    /**
     * Shown only while checkBundleUpdate waits for a bundle the update manager does not have; the
     * BundleHolder and BundleState handlers dismiss it.
     */
    private var loadingDialog: ProgressDialog? = null
    private var errorLayout: ConstraintLayout? = null

    /**
     * Counts reloads done by reloadOnError; once it reaches 3, further calls do nothing.
     */
    private var reloadCount = 0

    private var initialPage: String? = null

    private var pageIndex = 0

    override fun createPresenter(): RnPageContracts.RnPagePresenter = RNViewPresenter(this)

    override fun getInitialProperties(): Bundle? {
        // The trace extra is dropped from the intent here, but onCreate has already copied it into
        // traceInfo2.
        if (intent.extras?.containsKey("page_trace_info") == true) {
            intent.removeExtra("page_trace_info")
        }
        return if (intent.extras?.containsKey("initialProperties") == true) {
            intent?.extras?.getBundle("initialProperties")
        } else {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the trace extra is captured before any
        // getInitialProperties call removes it.
        traceInfo2 = intent?.extras?.getParcelable("page_trace_info")
        initialPage = intent.getStringExtra("initialPage")
        url = intent?.extras?.getBundle("initialProperties")?.getString("url")
        traceDelegate.onWebViewStart()
        notifyLanguageChanged()
        setupRTL()
        registerEventBus()
        super.onCreate(savedInstanceState)
        checkBundleUpdate()
    }

    private fun checkBundleUpdate() {
        // Returns at once when RnUpdateManager.enabled is true, so neither update check runs.
        if (RnUpdateManager.enabled) {
            return
        }
        if (RnUpdateManager.hasComponent(getInitialPage())) {
            RnUpdater.checkUpdate()
        } else {
            // Indeterminate and cancelable dialog with empty title and message.
            loadingDialog = ProgressDialog.show(this, "", "", true, true)
            // errorLayout is null only before the overlay is first added or after a bundle
            // arrives, so a refresh tap does not stack a second navigation overlay.
            if (errorLayout == null) {
                setupNavigation()
            }
            RnUpdater.checkUpdateNow(true)
        }
    }

    /**
     * Rebuilds the root view after a 200 ms delay, but only if the current one has no children,
     * meaning nothing was rendered; a root view that has content is left alone and reloadCount
     * does not change.
     */
    fun reloadOnError(errorInfo: String) {
        if (reloadCount < 3) {
            TaskRunner.runNowOrPostDelayed(Runnable {
                if (rootView?.childCount == 0) {
                    rn_container?.removeView(rootView)
                    // The old root view is unregistered before the field is replaced, so
                    // RootViewRegistry does not keep a detached view.
                    RootViewRegistry.unregister(rootView)
                    rootView = ReactRootView(this)
                    rn_container?.addView(rootView)
                    RootViewRegistry.register(rootView)
                    rootView?.startReactApplication(
                        createReactInstanceManager(),
                        getInitialPage(),
                        getInitialProperties()
                    )
                    reloadCount++
                    Crashlytics.logException(Throwable("page Reload -> \n$errorInfo"))
                    XlogManager.logInfo("page Reload", errorInfo)
                }
            }, 200, TimeUnit.MILLISECONDS)
        }
    }

    private fun setupNavigation() {
        // The overlay holds a toolbar padded down by the status bar height, a back button that
        // finishes the activity, and an error layout whose refresh button runs checkBundleUpdate
        // again.
        val layout = LayoutInflater.from(this).inflate(R.layout.layout_rn_navigation, null) as FrameLayout
        val toolBar = layout.findViewById<FrameLayout>(R.id.rn_nv_toolbar)!!
        errorLayout = layout.findViewById(R.id.rn_nv_error_layout)
        layout.findViewById<TextView>(R.id.rn_nv_error_refresh_btn)!!.setOnClickListener {
            checkBundleUpdate()
        }
        toolBar.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0)
        layout.findViewById<IconFontTextView>(R.id.rn_back)!!.setOnClickListener {
            finish()
        }
        rn_container?.addView(layout)
    }

    private fun setupRTL() {
        I18nUtil.getInstance().allowRTL(this.context, true)
    }

    private fun notifyLanguageChanged() {
        val params = WritableNativeMap()
        params.putString("code", LanguageHelper.getCurrentLanguageCode())
        // Emits only when a React context already exists; before the first context is created the
        // language event is dropped.
        FFApplication.instance.reactNativeHost
            .reactInstanceManager
            .currentReactContext
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("CHANGE_LANGUAGE", params)
    }

    /**
     * Called back by the ReactInstanceManager when JS does not handle back; it calls
     * super.onBackPressed, not this class's override, which would pass back to the manager again.
     */
    override fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        try {
            // Errors from onHostPause are caught and printed so the pause cannot crash the
            // activity.
            getReactInstanceManager2()?.onHostPause(this)
        } catch (e : Throwable) {
            e.printStackTrace()
        }
    }

    override fun notifyPageHide() {
        super.notifyPageHide()
        val params = HashMap<String, Any?>()
        // rootTag tells JS which root view is losing focus, since every RNActivity shares one
        // instance manager.
        params["rootTag"] = rootView?.rootViewTag
        RNScriptLoader.getCatalystInstance(getReactInstanceManager2())
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("COMPONENT_WILL_BLUR", Arguments.makeNativeMap(params))
    }

    override fun notifyPageShow() {
        super.notifyPageShow()
        val params = HashMap<String, Any?>()
        params["rootTag"] = rootView?.rootViewTag
        RNScriptLoader.getCatalystInstance(getReactInstanceManager2())
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("COMPONENT_WILL_FOCUS", Arguments.makeNativeMap(params))
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        getReactInstanceManager2()?.onHostResume(this)
        StatusBarUtils.setStatusBarColor(
            this,
            StatusBarUtils.StatusBarStyle.BLACK,
            true, true
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered before the field is cleared, because unregister ignores null.
        RootViewRegistry.unregister(rootView)
        if (rootView != null) {
            rootView?.unmountReactApplication()
            rootView = null
        }
        unregisterEventBus()
        getReactInstanceManager2()?.onHostDestroy(this)
    }

    override fun onBackPressed() {
        if (getReactInstanceManager2() != null) {
            getReactInstanceManager2()?.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key opens the React Native dev options dialog and the event counts as
            // handled.
            getReactInstanceManager2()?.showDevOptionsDialog()
            true
        } else super.onKeyUp(keyCode, event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onPostInit() {
        super.onPostInit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 60) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this)
            }
        }
    }

    override fun createReactInstanceManager(): ReactInstanceManager = FFApplication.instance.reactNativeHost.reactInstanceManager

    override fun createRootView(): ReactRootView? {
        val rootView = ReactRootView(this)
        RootViewRegistry.register(rootView)
        return rootView
    }

    override fun onContentLayoutReady(pageIndex: Int) {
        this@RNActivity.pageIndex = pageIndex
        // pageId falls back to 0 when the intent had no trace info.
        traceInfo = TraceInfo(traceInfo2?.pageId
            ?: 0, UserStatistics.getViewState(this as TracedPage), traceInfo2?.url, getPageUrl())
        EventTracker.trackImpression(this as TracedPage)
    }

    override fun shouldTrackPage() = resumed

    override fun onCustomEvent(url: String?) {
        this@RNActivity.url = url
    }

    override fun getPageId() = pageIndex

    override fun getPageUrl() = url

    fun isProductListPage(): Boolean {
        // True only for a "ProductList" page whose isCategory is false or missing while
        // initialProperties exists; with no initialProperties bundle the default true makes the
        // result false.
        return initialPage == "ProductList" && !(intent?.extras?.getBundle("initialProperties")?.getBoolean("isCategory") ?: true)
    }

    open fun getInitialPage(): String {
        // A missing extra gives an empty component name.
        return initialPage ?: ""
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(config: IntHolder) {
        // Forces an update check only when the event's value matches this activity's root view
        // tag.
        if (rootView?.rootViewTag == config.value) {
            RnUpdater.checkUpdateNow(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bundle: BundleHolder) {
        // Handles only bundles named like this page; other activities ignore the event.
        if (bundle.bundle.name == getInitialPage()) {
            loadingDialog?.dismiss()
            errorLayout = null
            if (rn_container != null) {
                val count = rn_container.childCount
                // Child 1 is the navigation overlay added by setupNavigation when it is a
                // FrameLayout; root views are ReactRootView instances, so they are not removed
                // here.
                if (count > 1) {
                    val next = rn_container?.getChildAt(1)
                    if (next is FrameLayout) {
                        rn_container?.removeView(next)
                    }
                }
            }
            rootView = createRootView()
            initReactView()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bundle: BundleState) {
        // Level 1 shows the error for every page, and level 2 only for the page whose name matches
        // the label.
        if (bundle.level == 1 || (bundle.level == 2 && getInitialPage() == bundle.label)) {
            loadingDialog?.dismiss()
            errorLayout?.setVisibility(View.VISIBLE)
        }
    }

    override fun initReactView() {
        // The body waits for RnUpdateManager to be ready; any failure is logged to Crashlytics and
        // does not reach the caller.
        RnUpdateManager.runWhenReady(Runnable {
            try {
                setReactInstanceManager(createReactInstanceManager())
                RnUpdateManager.requestComponent(getInitialPage())
                rootView?.startReactApplication(
                    createReactInstanceManager(),
                    getInitialPage(),
                    getInitialProperties()
                )
                // The new root view goes in at index 0, so an older root view, if any, moves to
                // index 1.
                rn_container?.addView(rootView, 0)
                if (rn_container != null) {
                    val count = rn_container.childCount
                    if (count > 1) {
                        // Carry the old root view's scroll position over to the new one, then drop the old one
                        rn_container?.postDelayed({
                            try {
                                if (rn_container != null) {
                                    val childCount = rn_container.childCount
                                    if (childCount > 1) {
                                        // Index 0 holds the new root view and index 1 the older
                                        // one being replaced.
                                        val lastChild = rn_container?.getChildAt(0)
                                        val anotherLastChild = rn_container?.getChildAt(1)
                                        val lastView = if (lastChild is ReactRootView) lastChild else null
                                        val anotherLast = if (anotherLastChild is ReactRootView) anotherLastChild else null
                                        if (lastView != null && anotherLast != null) {
                                            val anotherScrollView = findScrollViewIn(anotherLast)
                                            val scrollView = findScrollViewIn(lastView)

                                            if (anotherScrollView != null && scrollView != null) {
                                                scrollView.scrollY = anotherScrollView.scrollY
                                            }
                                        }
                                        // Index 1 is removed even if it is not a ReactRootView,
                                        // but it is unmounted only when it is one.
                                        rn_container?.removeViewAt(1)
                                        anotherLast?.unmountReactApplication()
                                    }
                                }
                            } catch (e: Throwable) {
                                Crashlytics.logException(e)
                            }
                        }, 1000)
                    }
                }
            } catch (e: Throwable) {
                Crashlytics.logException(e)
            }
        })
    }

    /**
     * Follows only first children downward: RootView, then a ViewGroup, then a ScrollView returns
     * that ScrollView, while a non-ViewGroup first child or an empty group at any level ends the
     * search with null.
     */
    private fun findScrollViewIn(view: ReactRootView): ScrollView? {
        var parent: ViewGroup? = view
        while (parent != null && parent.childCount > 0) {
            val first = parent.getChildAt(0)
            if (first is ScrollView) {
                return first
            } else if (first is ViewGroup) {
                parent = first
            } else {
                break
            }
        }
        return null
    }

    override fun getDeepLink(): String {
        // Example: with initialPage "ProductList" this appends "?initialPage=ProductList"; with no
        // initialPage it appends "?initialPage=".
        return super.getDeepLink() + "?initialPage=" + getInitialPage()
    }

    override fun getLayoutId(): Int {
        return R.layout.rn_container
    }

    override fun initTraceInfo() {
        // Trace info is set in onContentLayoutReady
    }

    companion object
}
