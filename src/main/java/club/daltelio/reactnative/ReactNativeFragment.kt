/*
 * Hosts one React Native page inside an Android fragment. The page name and launch properties come
 * from the fragment arguments, and the page runs on the application-wide ReactInstanceManager
 * inside a ReactRootView added to the rn_container frame. Lifecycle callbacks forward resume,
 * pause and destroy to that shared manager and release the root view. EventBus events either
 * remount the page when a bundle with the same name arrives or start an update check when their
 * tag matches this root view. Show and hide are reported to JavaScript as focus and blur events
 * carrying the root view tag.
 */
package club.daltelio.reactnative

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.language.LanguageHelper
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.RNScriptLoader
import club.daltelio.baselibrary.utils.StatusBarUtils
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.view.BaseMvpFragment2
import club.daltelio.rn.update.RnUpdateManager
import club.daltelio.rn.update.RnUpdater
import club.daltelio.rn.update.bundle.BundleHolder
import club.daltelio.rn.update.bundle.IntHolder

import androidx.core.do_.if__4

import com.crashlytics.android.Crashlytics
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.modules.i18nmanager.I18nUtil

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReactNativeFragment : BaseMvpFragment2<RnPageContracts.RnPagePresenter>(), RnPageContracts.RnPageView {

    private var pageName: String? = null
    private var initialProperties: Bundle? = null
    private var pageIndex = 0
    private var devReceiver: BroadcastReceiver? = null
    private var scrollView: ScrollView? = null

    /**
     * Read once when the fragment is constructed, whereas obtainInstanceManager reads the same
     * application holder again on every call.
     */
    private val reactInstanceManager: ReactInstanceManager =
        FFApplication.helper.instance.reactNativeHost.reactInstanceManager

    private var reactRootView: ReactRootView? = null
    /**
     * Limits reloadOnError to three successful rebuilds; nothing in this class resets it.
     */
    private var reloadCount = 0
    private var mTitle: String = ""

    override fun getLayoutId(): Int {
        return R.layout.rn_container
    }

    override fun isTrackingEnabled(): Boolean {
        return false
    }

    fun createPresenter2(): BaseContract.Presenter<*>? {
        return createPresenter()
    }

    override fun createPresenter(): RnPageContracts.RnPagePresenter {
        return RNViewPresenter(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        statistic.onWebViewStart()
    }

    override fun onPreActivityCreated() {
        super.onPreActivityCreated()
        registerEventBus()
        pageName = arguments?.getString(INITIAL_PAGE)
        initialProperties = arguments?.getBundle(INITIAL_PROPERTIES)
    }

    /**
     * Rebuilds the root view only if it has already been created and, 200 ms later, still has no
     * children, meaning nothing rendered. The counter rises only when a rebuild actually happens,
     * so calls that find a populated view use up none of the three attempts. The old view is
     * removed and unregistered before the new one is added and registered, so the registry follows
     * the view shown in the container.
     */
    fun reloadOnError(errorInfo: String) {
        if (this.reloadCount < 3) {
            TaskRunner.runNowOrPostDelayed({
                if (null != reactRootView && reactRootView!!.childCount == 0) {

                    view?.findViewById<FrameLayout>(R.id.rn_container)?.removeView(reactRootView)

                    RootViewRegistry.unregister(reactRootView)

                    reactRootView = ReactRootView(activity)
                    view?.findViewById<FrameLayout>(R.id.rn_container)?.addView(reactRootView)
                    //当前正在使用
                    RootViewRegistry.register(reactRootView)

                    reactRootView?.startReactApplication(
                        obtainInstanceManager(),
                        getPageName(), getLaunchProps()
                    )
                    ++reloadCount
                    Crashlytics.logException(Throwable("page Reload -> \n$errorInfo"))
                }
            }, 200, TimeUnit.MILLISECONDS)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mountReactView()
    }

    private fun emitLanguageChange() {
        val payload = WritableNativeMap()
        payload.putString("code", LanguageHelper.getCurrentLanguageCode())
        FFApplication.helper.instance.reactNativeHost.reactInstanceManager.currentReactContext
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("CHANGE_LANGUAGE", payload)
    }


    private fun allowRtl() {
        I18nUtil.getInstance().allowRTL(attachedContext, true)
    }

    /**
     * Waits for RnUpdateManager.runWhenReady, then posts to the container so its width and height
     * are already measured when copied into the new view's layout params. The new view is inserted
     * at index 0, which pushes any previous root view to index 1. For example, a first mount
     * leaves one child and no cleanup runs, while a remount after a bundle event leaves two
     * children, so the old view is removed and unmounted one second later and stays visible until
     * then.
     */
    private fun mountReactView() {
        RnUpdateManager.runWhenReady(Runnable {
            view?.findViewById<FrameLayout>(R.id.rn_container)
                ?.post(Runnable {
                    try {
                        emitLanguageChange()
                        allowRtl()
                        reactRootView = ReactRootView(activity)
                        //挂载viewTag
                        RootViewRegistry.register(reactRootView)
                        view?.findViewById<FrameLayout>(R.id.rn_container)?.addView(reactRootView, 0)
                        var layoutParams = reactRootView?.layoutParams
                        // If the fragment view is gone, the non-null assertions throw; the
                        // surrounding catch logs the error to Crashlytics and nothing is started.
                        layoutParams?.width = view?.findViewById<FrameLayout>(R.id.rn_container)?.width!!
                        layoutParams?.height = view?.findViewById<FrameLayout>(R.id.rn_container)?.height!!
                        reactRootView?.layoutParams = layoutParams
                        RnUpdateManager.requestComponent(getPageName())
                        reactRootView?.startReactApplication(
                            obtainInstanceManager(),
                            getPageName(), getLaunchProps()
                        )
                        // More than one child means an earlier root view is still attached beneath
                        // the new one.
                        if (view?.findViewById<FrameLayout>(R.id.rn_container) != null && view?.findViewById<FrameLayout>(R.id.rn_container)!!.childCount > 1) {
                            view?.findViewById<FrameLayout>(R.id.rn_container)?.postDelayed({
                                try {
                                    //删除旧view
                                    if (view?.findViewById<FrameLayout>(R.id.rn_container) != null && view?.findViewById<FrameLayout>(R.id.rn_container)!!.childCount > 1) {
                                        val subReactRootView =
                                            view?.findViewById<FrameLayout>(R.id.rn_container)
                                                ?.getChildAt(1)
                                        if (subReactRootView is ReactRootView) {
                                            view?.findViewById<FrameLayout>(R.id.rn_container)
                                                ?.removeViewAt(1)
                                            subReactRootView.unmountReactApplication()
                                        }
                                    }
                                } catch (e: Throwable) {
                                    Crashlytics.logException(e)
                                }
                            }, 1000)
                        }
                    } catch (e: Throwable) {
                        Crashlytics.logException(e)
                    }
                })
        })
    }

    override fun onResume() {
        super.onResume()
        // The instance manager is shared, so every fragment of this type reports its own host
        // activity on resume and pause.
        reactInstanceManager.onHostResume(activity)
    }

    override fun onPause() {
        super.onPause()
        reactInstanceManager.onHostPause(activity)
        if (null != devReceiver) {
            attachedContext.unregisterReceiver(devReceiver)
        }
    }

    /**
     * The root view is unregistered and unmounted before its reference is dropped. The shared
     * manager is told about host destruction last.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
        RootViewRegistry.unregister(reactRootView)
        reactRootView?.let {
            it.unmountReactApplication()
        }
        reactRootView = null
        reactInstanceManager.onHostDestroy(activity)
    }

    /**
     * The scroll index becomes the page id reported by getPageId and, with the current title, the
     * new trace info sent as an impression.
     */
    override fun onStatusChanged(scrollIndex: Int) {
        super.onStatusChanged(scrollIndex)
        pageIndex = scrollIndex
        traceInfo = TraceInfo(0, scrollIndex, null, mTitle)
        EventTracker.trackImpression(this)
    }

    override fun getPageId(): Int = pageIndex

    /**
     * Delivered on the main thread, so mountReactView can touch views directly. Only bundles whose
     * name equals this page's name cause a remount.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bundleHolder: BundleHolder) {
        val bundle = bundleHolder.bundle
        if (bundle.name == getPageName()) {
            mountReactView()
        }
    }

    /**
     * Several fragments may be subscribed at once, so the tag comparison limits the immediate
     * update check to the one whose root view matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(intHolder: IntHolder) {
        //是否为当前Tag
        if (reactRootView != null && reactRootView!!.rootViewTag == intHolder.value) {
            //检查更新
            RnUpdater.checkUpdateNow(true)
        }
    }

    override fun setStatusBarWhite() {
        // Only the page named "Home" passes false for the white-background flag; every other page
        // passes true.
        val isWhiteBackground = "Home" != getPageName()
        StatusBarUtils.setStatusBarColor(activity, StatusBarUtils.StatusBarStyle.BLACK, true, isWhiteBackground)
    }

    /**
     * The rootTag is null if no root view has been mounted yet. The event is sent only when
     * getCatalystInstance returns an instance.
     */
    override fun notifyPageShow() {
        super.notifyPageShow()
        val params: MutableMap<String, Any?> =
            HashMap()
        params["rootTag"] = reactRootView?.rootViewTag
        RNScriptLoader.getCatalystInstance(reactInstanceManager)?.let {
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("COMPONENT_WILL_FOCUS", Arguments.makeNativeMap(params))
        }
    }

    /**
     * Mirrors notifyPageShow with the blur event name, so JavaScript can match both events by the
     * same rootTag.
     */
    override fun notifyPageHide() {
        super.notifyPageHide()
        val params: MutableMap<String, Any?> =
            HashMap()
        params["rootTag"] = reactRootView?.rootViewTag
        RNScriptLoader.getCatalystInstance(reactInstanceManager)?.let {
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("COMPONENT_WILL_BLUR", Arguments.makeNativeMap(params))
        }
    }

    /**
     * The first ScrollView found is kept in the field, so later calls reuse it without searching
     * again.
     */
    fun scrollToTop() {
        //找ScrollView
        findScrollView(reactRootView)
        scrollView?.smoothScrollTo(0, 0)
    }

    /**
     * Depth-first search over the elements produced by if__4(), descending only into ViewGroups.
     * Once scrollView is set, every further recursive call returns at the guard.
     */
    private fun findScrollView(viewGroup: ViewGroup?) {
        if (scrollView != null)
            return

        if (viewGroup is ScrollView) {
            scrollView = viewGroup
        }
        if (viewGroup is ViewGroup) {
            viewGroup.if__4().forEach {
                if (it is ViewGroup) {
                    findScrollView(it)
                }
            }
        }
    }

    override fun getPageUrl(): String {
        return mTitle
    }

    /**
     * A null text becomes an empty title; the same value is returned as the page URL and used in
     * trace info.
     */
    override fun onTextReceived(text: String?) {
        super.onTextReceived(text)
        mTitle = text ?: ""
    }

    /**
     * Arguments without a page name yield an empty string instead of null, so callers never
     * receive null.
     */
    private fun getPageName(): String = pageName ?: ""

    private fun getLaunchProps(): Bundle? = initialProperties

    private fun obtainInstanceManager(): ReactInstanceManager {
        return FFApplication.helper.instance.reactNativeHost.reactInstanceManager
    }

    /**
     * Whenever it receives a broadcast, it opens the developer options dialog of the shared
     * instance manager.
     */
    inner class DevReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            reactInstanceManager.showDevOptionsDialog()
        }
    }

    companion object {

        /**
         * Stores the page name and optional props under the private keys that onPreActivityCreated
         * reads back. A null props bundle is stored as is and passed through as null launch
         * options.
         */
        fun create(pageName: String, initialProps: Bundle? = null): ReactNativeFragment {
            val reactNativeFragment = ReactNativeFragment()
            val bundle = Bundle()
            bundle.putString(INITIAL_PAGE, pageName)
            bundle.putBundle(INITIAL_PROPERTIES, initialProps)
            reactNativeFragment.arguments = bundle
            return reactNativeFragment
        }

        private const val INITIAL_PAGE = "initialPage"
        private const val INITIAL_PROPERTIES = "initialProperties"
    }
}
