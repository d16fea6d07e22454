/*
 * Hosts one FFWebView inside a swipe-refresh layout and drives its loading, error, progress and
 * fullscreen UI. The constructor finds the views in the container, gets the web view from
 * WebViewManager, then installs the page client, chrome client, JS handler and listeners.
 * Navigation goes through shouldOverrideUrlLoading, which records the url that loadCurrentUrl
 * reloads on refresh, retry or JS start. Page start reads the url's query flags, and progress or
 * JS callbacks hide the loading view. destroyWebView must be called to detach the web view and
 * hand it back to WebViewManager.release.
 */
package club.daltelio.ui.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout

import club.daltelio.R
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.baselibrary.widget.BaseSwipeRefreshLayout
import club.daltelio.ui.web.contract.WebContract
import club.daltelio.ui.web.model.PageInfoDate
import club.daltelio.widget.CustomTitleLinearLayout

import com.crashlytics.android.Crashlytics
import com.google.gson.Gson

class WebViewController(private val container: ViewGroup,
                        private val baseView: WebContract.WebView2) {

    private val context: Context
    private val errorView: View
    private val reloadButton: Button
    private val loadingProgress: LinearLayout
    private val swipeRefreshLayout: BaseSwipeRefreshLayout
    private val titleView: CustomTitleLinearLayout

    /**
     * Null when WebViewManager fails to build a web view; every use goes through a null check.
     */
    private var webView: FFWebView?
    private var webViewClient: FFWebViewClient? = null
    /**
     * The url that refresh, retry and the JS onStart callback reload. It is set by loadUrl and by
     * navigations the WebView handles itself.
     */
    private var url: String? = null

    /**
     * Becomes true on the first touch of the web view and is never reset here. Until then, handled
     * navigations from the amp page count as automatic.
     */
    private var userTouched: Boolean = false
    private var fullscreen: Boolean = false
    /**
     * Only true after super handled a navigation, without a prior touch, while the current url
     * contains the amp path. Read through isAmp.
     */
    private var amp: Boolean = false
    private var navigationEnabled: Boolean = false

    init {

        context = container.context
        errorView = container.findViewById(R.id.detail_page_v_error)
        reloadButton = container.findViewById(R.id.network_error_btn_reload)
        loadingProgress = container.findViewById(R.id.ly_loading_progress)
        swipeRefreshLayout = container.findViewById(R.id.ly_webview)
        titleView = container.findViewById(R.id.ctl_title)

        navigationEnabled = true

        // baseView must also be a TracedPage, and setupJsInterface needs it to be a BaseActivity;
        // otherwise the cast throws.
        webView = WebViewManager.obtain(baseView as TracedPage)

        if (webView != null) {
            webView!!.isVerticalScrollBarEnabled = false
            webView!!.isHorizontalScrollBarEnabled = false
            webView!!.setOnLongClickListener { true }

            swipeRefreshLayout.addView(webView)
            swipeRefreshLayout.setOnRefreshListener { loadCurrentUrl() }

            webView!!.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
        }

        setupWebViewClient()
        setupWebChromeClient()
        setupJsInterface()
        bindListeners()

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindListeners() {

        webView?.setOnLongClickListener(LongClickBlocker)

        // Returning false only records the touch; the event still reaches the WebView for
        // scrolling and clicks.
        webView?.setOnTouchListener { _, _ ->
            userTouched = true
            false
        }

        swipeRefreshLayout.setOnRefreshListener { loadCurrentUrl() }

        // The retry button hides the error view. It only shows loading and reloads when a url has
        // been recorded.
        reloadButton.setOnClickListener {
            errorView.visibility = View.GONE
            if (url != null) {
                showLoading()
                loadCurrentUrl()
            }
        }
    }

    private fun setupWebViewClient() {
        webViewClient = object : FFWebViewClient(context, webView) {

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Clears the cache so a retry does not serve the failed response again.
                webView?.clearCache(true)
                showErrorView()

                ToastUtils.showToast("error code =$errorCode")
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (isSameLocation(url)) {
                    return false
                }

                if (url != null && !url.startsWith("yy://")) {
                    navigationEnabled = true
                }

                // The base client decides first. When it consumes the url, nothing below runs and
                // the WebView does not load it.
                if (super.shouldOverrideUrlLoading(view, url)) {
                    if (url != null && !userTouched && this@WebViewController.url?.contains("app.shop.example/amp/") == true) {
                        amp = true
                    }
                    return true
                }

                // Urls containing one of the three listed substrings are opened by an external app
                // through an ACTION_VIEW intent. A missing handler is logged to Crashlytics, and
                // true is returned so the WebView stays put.
                return if (url != null && url.contains("wish.com")
                        || url != null && url.contains("eaby")
                        || url != null && url.contains("amazon")) {
                    try {
                        context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                    } catch (throwable: Throwable) {
                        Crashlytics.logException(throwable)
                    }
                    return true
                } else {
                    // Other urls load in place and become the url used for reloads.
                    this@WebViewController.url = url
                    false
                }

            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                baseView.showToast(url)

                // The query flags are read before showLoading, so the later hideLoading sees this
                // page's fullscreen value.
                updatePullRefresh(Uri.parse(url))
                updateFullscreen(Uri.parse(url))

                showLoading()
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                // WebResourceRequest.url needs API 21. The toast is only shown when the failing
                // request is the recorded page url, not a sub-resource.
                if (Build.VERSION.SDK_INT >= 21 && request != null && request.url.toString() == url) {
                    ToastUtils.showToast("error code =" + errorResponse?.statusCode)
                }
            }
        }
        webView?.webViewClient = webViewClient
    }

    // True when the url has the same scheme, host and path as the page currently shown
    private fun isSameLocation(url: String?): Boolean {
        val uri = Uri.parse(url)
        val currentUri = Uri.parse(webView?.url)
        if (uri != null && currentUri != null) {
            return uri.scheme == currentUri.scheme
                    && uri.host == currentUri.host
                    && uri.path == currentUri.path
        }
        return false
    }

    companion object


    private fun setupWebChromeClient() {
        val webChromeClient = object : BridgeChromeClient() {
            // Alerts become toasts. Confirming the result unblocks the page's script, and
            // returning true suppresses the dialog.
            override fun onJsAlert(view: WebView, url: String, message: String,
                                   result: JsResult): Boolean {
                ToastUtils.showToast(message)
                result.confirm()
                return true
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // From 75% on the content is shown and the loading view hidden. Each lower
                // progress report calls reportSlowLoad.
                if (newProgress >= 75) {
                    swipeRefreshLayout.visibility = View.VISIBLE
                    hideLoading()
                } else {
                    webViewClient?.reportSlowLoad(context)
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        webView?.webChromeClient = webChromeClient
    }

    private fun updatePullRefresh(uri: Uri?) {
        // Opaque uris such as mailto: are skipped because getQueryParameter throws on them.
        if (uri == null || !uri.isHierarchical || uri.isOpaque) {
            return
        }

        swipeRefreshLayout.isEnabled = "1" == uri.getQueryParameter("pullrefresh")
    }

    private fun updateFullscreen(uri: Uri?) {
        if (uri == null || !uri.isHierarchical || uri.isOpaque) {
            return
        }

        // "fullscreen=1" sets the flag. Any other value or a missing parameter clears it.
        fullscreen = uri.getQueryParameter("fullscreen") == "1"
    }


    fun showErrorView() {
        swipeRefreshLayout.visibility = View.GONE
        errorView.visibility = View.VISIBLE
    }

    fun showLoading() {
        if (loadingProgress.visibility == View.GONE) {
            loadingProgress.visibility = View.VISIBLE
        }
    }

    fun hideLoading() {
        hideTitleBarIfFullscreen()

        swipeRefreshLayout.isRefreshing = false
        if (loadingProgress.visibility == View.VISIBLE) {
            loadingProgress.visibility = View.GONE
        }
    }

    fun hideTitleBarIfFullscreen() {
        // When fullscreen is on, the title bar is hidden and, for a BaseActivity context, the
        // status bar is disabled. Nothing here shows them again when the flag later clears.
        if (fullscreen) {
            titleView.visibility = View.GONE
            if (context is BaseActivity) {
                (context as BaseActivity).setStatusBarEnabled(false)
            }
        }
    }

    private fun setupJsInterface() {
        val wjsi = object : WebJsHandler(baseView as TracedPage, (baseView as BaseActivity).getCallbackManager()) {
            override fun onStart() {
                // The JS start callback reloads the recorded url, if any.
                if (!TextUtils.isEmpty(url)) {
                    loadCurrentUrl()
                }
            }

            override fun onStop() {
                // Posted through the web view so showProgress runs on its UI thread.
                webView?.post { baseView.showProgress() }
            }

            override fun logEvent(args: Array<String>) {
                super.logEvent(args)

                // args[0] is passed as the page and args[1] must be JSON for PageInfoDate. Fewer
                // than two args throws here.
                val info = Gson().fromJson(args[1], PageInfoDate::class.java)
                baseView.showPage(args[0], info)
            }

            // Resets the page UI to a settled state and ends the web view timing that
            // loadCurrentUrl started.
            override fun onPauseHost() {
                super.onPauseHost()
                swipeRefreshLayout.visibility = View.VISIBLE
                swipeRefreshLayout.isRefreshing = false
                baseView.statistic.onWebViewEnd()
                hideLoading()

                if (webViewClient != null && webView != null) {
                    webViewClient!!.resetPageStartTime()
                }
            }

            override fun onTitleUpdate(id: String) {
                try {
                    // The id must be a decimal integer color. A parse failure is logged to
                    // Crashlytics and the status bar is left alone.
                    val colorInt = Integer.parseInt(id)
                    baseView.setContentWithStatusBar(colorInt)
                } catch (err: Exception) {
                    Crashlytics.logException(err)
                }

            }

            override fun onVisibilityChanged(isVisible: Boolean) {
                if (isVisible) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }

            override fun onDestroyHost() {
                baseView.applyStatusBarStyle()
            }
        }
        webView?.setJsInterface(wjsi)
    }

    fun getWebView(): FFWebView? {
        return webView
    }


    fun getUrl(): String? {
        return url
    }

    fun getBaseView(): WebContract.WebView2 {
        return baseView
    }

    fun pauseWebView() {
        webView?.let {
            it.onPause()
        }
    }

    fun resumeWebView() {
        webView?.let {
            it.onResume()
        }
    }

    fun destroyWebView() {
        try {
            // Empties the container first, then lets the manager detach and release the web view.
            // Exceptions from either step are only printed.
            container.removeAllViews()
            WebViewManager.release(webView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isAmp(): Boolean {
        return amp
    }

    fun isUserTouched(): Boolean {
        return userTouched
    }

    fun setNavigationEnabledFlag(flag: Boolean) {
        navigationEnabled = flag
    }

    fun isNavigationEnabled(): Boolean {
        return navigationEnabled
    }

    fun loadUrl(url: String?) {
        // Empty urls are ignored, so the recorded url is never replaced by an empty one.
        if (StringUtils.isEmpty(url)) {
            return
        }

        this.url = url
        loadCurrentUrl()
    }

    private fun loadCurrentUrl() {
        if (StringUtils.isEmpty(url)) {
            return
        }

        webView?.let {
            // Stops any load in progress before starting the new one, then starts the web view
            // timing.
            it.stopLoading()
            it.loadUrl(url)
        }
        baseView.statistic.onWebViewStart()
    }

    fun runJavascript(script: String) {
        webView?.runJavascript(script)
    }

}
