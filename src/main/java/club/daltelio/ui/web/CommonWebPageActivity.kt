/*
 * Shows a web page inside a WebView driven by WebViewController and routes every back action
 * through the page's JS bridge handler "handleBackAction", which may finish or open other
 * activities. If the page does not answer in time, a history walk steps back instead. It also
 * rebuilds the title bar for Arabic, sets the title from presenter callbacks and records page
 * traces in WebTraceStack. Login results are handled by reloading the page. webDelegate is created
 * in onPostInit, so every use of it is null-safe and does nothing before that point.
 */
package club.daltelio.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.login.LoginSession
import club.daltelio.baselibrary.language.LanguageHelper
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.net.retrofit.cache.converter.GsonConverter
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.CrashLogger
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.system.UriRouter
import club.daltelio.ui.main.MainActivity
import club.daltelio.ui.web.contract.WebContract
import club.daltelio.ui.web.presenter.WebPresenterImpl
import club.daltelio.ui.web.model.ActivityStackOperation
import club.daltelio.ui.web.model.PageInfoDate
import club.daltelio.widget.CustomTitleLinearLayout
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.builders.Actions
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_details_page.*
import org.json.JSONArray

/**
 * Reachable through the "/web" route, and CommonWebPageActivity$$Router copies the "url" and
 * "open_type" extras into url and openType.
 */
@Route(paths = ["/web"])
class CommonWebPageActivity : BaseMVPActivity<WebContract.WebPresenter>(), WebContract.WebView2 {

    companion object launcher {
        /**
         * Does nothing when the url is null or empty or the context is null. A non-Activity
         * context needs FLAG_ACTIVITY_NEW_TASK, because Android requires it to start an activity
         * from outside an activity.
         */
        fun start(context: Context?, url: String?) {
            if (url != null && !url.isEmpty() && context != null) {
                val intent = Intent(context, CommonWebPageActivity::class.java)
                intent.putExtra("url", url)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }

    /**
     * Only 0 has a meaning here: readIntentExtras then relaunches the page on top of MainActivity.
     * The default of 1 loads normally.
     */
    @JvmField
    var openType = 1

    /**
     * The initial address, loaded by onPostInit. Later loads use the controller's URL instead.
     */
    @JvmField
    var url: String? = null

    /**
     * Created in onInitViews. Until then the trace getters return null and 0.
     */
    private var pageTracker: WebTraceStack? = null
    /**
     * True until setContentWithStatusBar pushes the first full TraceInfo, and later pushes then
     * add only a page id.
     */
    private var tracePending = true
    private var webDelegate: WebViewController? = null

    override fun readIntentExtras() {
        super.readIntentExtras()
        // Once the activity has been relaunched there is nothing more to read, because this
        // instance is already finishing.
        if (reopenFromMainIfNeeded()) {
            return
        }
    }

    /**
     * Starts MainActivity, finishes this instance and after 300 ms opens a fresh instance with the
     * controller's URL, so the page ends up above the main screen. Returns true only in that case.
     */
    private fun reopenFromMainIfNeeded(): Boolean {
        // Jump to main page should re-open the page
        if (openType == 0) {
            startActivity(Intent(this, MainActivity::class.java))
            Handler(Looper.getMainLooper()).postDelayed({
                val intent = Intent(this@CommonWebPageActivity, CommonWebPageActivity::class.java)
                intent.putExtra("url", webDelegate?.getUrl())
                startActivity(intent)
            }, 300)
            finish()
            return true
        }
        return false
    }

    override fun onInitViews() {
        super.onInitViews()
        pageTracker = WebTraceStack()
    }

    override fun onPostInit() {
        super.onPostInit()
        // The controller must exist before loadUrl and before the title bar is set up, because
        // both go through it and the container.
        webDelegate = WebViewController(container, this)
        webDelegate?.loadUrl(url)
        initTitleBar()
    }

    private fun initTitleBar() {
        val language = LanguageHelper.getCurrentLanguageCode()
        // For Arabic, the inflated R.layout.layout_title_ar replaces ctl_title at index 0 of the
        // container, and its back button runs the same back handler. Any failure is logged and the
        // title is left as it was.
        if (language == "ar") {
            try {
                val view = layoutInflater.inflate(
                    R.layout.layout_title_ar,
                    container, false
                )
                container?.removeView(ctl_title)
                container?.addView(view, 0)
                view.findViewById<View>(R.id.tv_back)?.setOnClickListener { showProgress() }
            } catch (e: Exception) {
                XlogManager.logInfo("common_init", e.message)
                CrashLogger.logThrowable(e)
            }
        } else {
            bindTitleListener()
        }
    }

    private fun bindTitleListener() {
        val titleBar = ctl_title
        if (titleBar != null) {
            titleBar.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
                override fun onBackClicked() {
                    showProgress()
                }
            })
        }
    }

    /**
     * url is a page key from the presenter. "shop_list" and "product_list" close the page, and
     * when the current page is the base URL plus "cart" they also return RESULT_OK with
     * back_home=true. "my_center" clears the history so back leaves the page. "product_detail"
     * clears it only when the previous entry's URL contains "operation=save".
     */
    override fun showPage(url: String, pageInfoDate: PageInfoDate) {
        if ("shop_list" == url || "product_list" == url) {
            val cartUrl = NetworkHelper.baseUrl + "cart"
            if (cartUrl == webDelegate?.getUrl()) {
                val data = Intent()
                data.putExtra("back_home", true)
                setResult(Activity.RESULT_OK, data)
            }
            finish()
            return
        } else if ("my_center" == url) {
            getWebView()?.clearHistory()
        } else if ("product_detail" == url) {
            val webView = getWebView()
            if (webView != null) {
                val list = webView.copyBackForwardList()
                if (list.currentIndex > 0) {
                    val item =
                        list.getItemAtIndex(list.currentIndex - 1)
                    val oldUrl = item.url
                    if (oldUrl.contains("operation=save")) {
                        getWebView()?.clearHistory()
                    }
                }
            }
        }
        // Only reached for keys that keep the page open. An empty title is ignored by updateTitle.
        updateTitle(pageInfoDate.title)
    }

    override fun showToast(msg: String?) {
        // For a null or empty msg, isEmpty short-circuits the check, so the !! is never reached
        // and both flags are false.
        val isPaytm = !TextUtils.isEmpty(msg) && msg?.contains("paytm")!!
        val isCard = !TextUtils.isEmpty(msg) && msg?.contains("oceanpayment")!!
        // With no payment match this stays empty, updateTitle skips it, and the title is left
        // unchanged.
        var paymentSource = ""
        if (isPaytm) {
            paymentSource = resources.getString(R.string.paytm)
        } else if (isCard) {
            paymentSource = resources.getString(R.string.credit_card)
        }
        updateTitle(paymentSource)
    }

    /**
     * If the Arabic layout had detached ctl_title, the view at index 0 (the Arabic title) is
     * removed and ctl_title is put back, with its back listener bound if it has none.
     */
    private fun updateTitle(msg: String?) {
        if (!TextUtils.isEmpty(msg)) {
            if (ctl_title?.parent == null) {
                container?.removeViewAt(0)
                container?.addView(ctl_title, 0)
            }
            if (ctl_title?.getListener() == null) {
                bindTitleListener()
            }
            ctl_title?.setTitleCenter(msg)
        }
    }

    /**
     * Keeps only BaseActivity instances that have a deep link, in ActivityUtils list order. The
     * indexes in the page's "pop" array refer to this list.
     */
    private fun getVisibleBaseActivities(): ArrayList<BaseActivity> {
        val allActivities = com.blankj.utilcode.util.ActivityUtils.getActivityList()
        val visibleActivities = ArrayList<BaseActivity>()
        for (activity in allActivities) {
            if (activity is BaseActivity) {
                if (activity.getDeepLink() != null) {
                    visibleActivities.add(activity)
                }
            }
        }
        return visibleActivities
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun showProgress() {
        val webView = getWebView()
        if (webView == null) {
            finish()
            return
        }
        if (webView.getUrl() == null) {
            finish()
            return
        }
        val errorView = detail_page_v_error
        if (errorView != null) {
            if (errorView.visibility == View.VISIBLE) {
                finish()
                return
            }
        }
        val visibleActivities = getVisibleBaseActivities()
        val deepLinks = ArrayList<String>()
        for (activity in visibleActivities) {
            deepLinks.add(activity.getDeepLink()!!)
        }
        var handled = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A page that defines handleBackAction sets handled here, so the fallback timer will
            // not also go back.
            webView.evaluateJavascript("typeof handleBackAction == 'function'",
                ValueCallback<String> { value ->
                    if ("true" == value) {
                        handled = true
                    }
                })
        }
        webView.callHandler("handleBackAction", JSONArray(deepLinks).toString(),
            CallBackFunction { data ->
                handled = true
                // If the reply parses to null or needHandle is false, the page declines and the
                // WebView history is used. For example, with three listed activities, pop [0, 5]
                // finishes only the first, because 5 is out of range. push is then opened through
                // UriRouter.
                val operation = GsonConverter.gson
                    .fromJson(data, ActivityStackOperation::class.java)
                if (operation == null || !operation.needHandle) {
                    goBackInHistory()
                    return@CallBackFunction
                }
                if (operation.pop != null) {
                    val pop = operation.pop
                    for (index in pop!!) {
                        if (index >= 0 && visibleActivities.size > index) {
                            visibleActivities[index].finish()
                        }
                    }
                }
                if (operation.push != null) {
                    UriRouter.openUrl(this, operation.push)
                }
            })
        // Fall back to the normal back navigation if the page did not answer in time
        TaskRunner.runNowOrPostDelayed(Runnable {
            // Runs after 500 ms. If neither the function check nor the bridge reply has set
            // handled, normal history navigation takes over.
            if (!handled) {
                goBackInHistory()
            }
        }, 500, TimeUnit.MILLISECONDS)
    }

    /**
     * Finishes when the WebView has no back entries. When offline it shows the error view and does
     * not navigate.
     */
    private fun goBackInHistory() {
        val webView = getWebView()
        if (webView == null) {
            finish()
            return
        }
        if (!webView.canGoBack()) {
            finish()
        } else {
            if (!NetworkHelper.isNetworkAvailable(this)) {
                webDelegate?.showErrorView()
                return
            }
            // This is a snapshot of the history, so goBack calls inside the loop do not change the
            // indexes being read.
            val history = webView.copyBackForwardList()
            var pending = true
            // Scans from the newest entry backwards. An entry on a listed host whose previous
            // entry has the same URL causes one goBack per duplicate. A listed-host entry with a
            // different predecessor ends the scan. An external entry steps back once, or finishes
            // when it is the first entry, and clears pending.
            for (i in history.size downTo 1) {
                val item = history.getItemAtIndex(i - 1)
                val url = item.url
                if (isExternalUrl(url)) {
                    pending = false
                    if (i > 1) {
                        webView.goBack()
                    } else {
                        finish()
                    }
                } else {
                    val prevUrl = if (i - 2 >= 0) {
                        history.getItemAtIndex(i - 2)?.url
                    } else {
                        null
                    }
                    if (prevUrl != null && url == prevUrl) {
                        // Skip duplicate history entries
                        webView.goBack()
                    } else {
                        break
                    }
                }
            }
            // Example: history [A, B, B] on listed hosts. At i=3 the duplicate B goes back, at i=2
            // B's predecessor is A so the scan stops, and this goBack runs once more.
            if (pending) {
                // No external entry was found in the history
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
            }
        }
    }

    /**
     * Returns true when the URL contains none of the three listed host strings.
     */
    private fun isExternalUrl(url: String): Boolean {
        return !(
            url.contains("site-one.example") ||
                url.contains("site-two.example") ||
                url.contains("site-three.example")
        )
    }

    override fun createPresenter(): WebContract.WebPresenter {
        return createWebPresenter() as WebContract.WebPresenter
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed and sent to the same JS-aware back handler as onBackPressed.
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            showProgress()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        showProgress()
    }

    override fun onResume() {
        super.onResume()
        webDelegate?.hideTitleBarIfFullscreen()
        webDelegate?.resumeWebView()
        // When the controller reports isAmp on resume, the page closes.
        if (webDelegate?.isAmp() == true) {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        webDelegate?.pauseWebView()
    }

    override fun finish() {
        super.finish()
        // The WebView is destroyed right after super.finish, so every path that closes the page
        // releases it.
        webDelegate?.destroyWebView()
    }

    /**
     * Ends the page with RESULT_OK.
     */
    override fun applyStatusBarStyle() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * bgColor is used as the page id in the trace. When the controller's navigation flag is set,
     * the first call builds a TraceInfo from the previous referer and the current URL, and later
     * calls push only the id. Otherwise the entry for the current URL is popped. The flag is
     * always reset afterwards.
     */
    override fun setContentWithStatusBar(bgColor: Int) {
        if (webDelegate?.isNavigationEnabled() == true) {
            if (tracePending) {
                tracePending = false
                traceInfo = TraceInfo(
                    traceInfo?.getRefererPageId() ?: 0, bgColor,
                    traceInfo?.getRefererUrl(), getPageUrl()
                )
                pageTracker?.pushPage(getPageUrl(), traceInfo!!)
            } else {
                pageTracker?.pushPageWithId(getPageUrl(), bgColor)
            }
        } else {
            pageTracker?.popPageByUrl(getPageUrl())
        }
        webDelegate?.setNavigationEnabledFlag(false)
        EventTracker.trackImpression(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getTraceInfo(): TraceInfo? {
        return if (pageTracker == null) null else pageTracker!!.getCurrentTraceInfo()
    }

    override fun getPageId(): Int {
        return if (pageTracker == null) 0 else pageTracker!!.getCurrentPageId()
    }

    /**
     * An empty URL or "about:blank" falls back to the controller's URL, so traces and deep links
     * still name the intended page.
     */
    override fun getPageUrl(): String? {
        val url = getWebView()?.getUrl()
        return if (TextUtils.isEmpty(url) || "about:blank" == url) {
            webDelegate?.getUrl()
        } else {
            url
        }
    }

    override fun getWebView(): BaseWebView? {
        return webDelegate?.getWebView()
    }

    fun createWebPresenter(): WebContract.WebPresenter {
        return WebPresenterImpl(this)
    }

    /**
     * Returns null when the controller has no URL, so no app-index view action is built.
     */
    override fun getAppIndexAction(): Action? {
        val url = webDelegate?.getUrl()
        return if (StringUtils.isNotEmpty(url)) {
            Actions.newView(CommonWebPageActivity::class.java.name, url ?: "")
        } else {
            null
        }
    }

    /**
     * The page URL is what getVisibleBaseActivities collects from each open instance and sends to
     * the page on back.
     */
    override fun getDeepLink(): String? {
        return getPageUrl()
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results for request code 1900 are handled.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 1900) {
                return
            }
            // When logged in, the page loads the result's "redirect_url", or reloads the
            // controller's URL when there is none.
            if (LoginSession.isLoggedIn) {
                var redirectUrl = ""
                if (data != null) {
                    if (data.hasExtra("redirect_url")) {
                        redirectUrl = data.getStringExtra("redirect_url") ?: ""
                    }
                }
                if (StringUtils.isEmpty(redirectUrl)) {
                    webDelegate?.loadUrl(webDelegate?.getUrl())
                } else {
                    webDelegate?.loadUrl(redirectUrl)
                }
            } else {
                // When the login was cancelled on a product login-redirect page, replaceState
                // rewrites the browser history entry to the controller's URL. The page then closes
                // unless the user has touched it.
                if (getWebView()?.getUrl()?.contains("auth2/login?redirect=/product") == true) {
                    webDelegate?.runJavascript(
                        "window.history.replaceState({}, \"\", \"" + webDelegate?.getUrl() + "\")")
                }
                if (webDelegate?.isUserTouched() == false) {
                    finish()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_details_page
    }
}
