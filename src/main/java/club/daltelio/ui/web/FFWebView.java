/*
 * WebView subclass set up for the app's hybrid pages: JavaScript, DOM storage and caching on, zoom
 * off, and extra tokens in the user agent. It records one start event on the owning TracedPage's
 * statistic per load cycle and forwards vertical scroll offsets to an optional listener. It also
 * remembers the installed WebViewClient. After release loads a blank page, it can clear back
 * history on the next history update.
 */
package club.daltelio.ui.web;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import club.daltelio.FFApplication;
import club.daltelio.baselibrary.net.NetworkHelper;
import club.daltelio.baselibrary.utils.DebugFlags;
import club.daltelio.baselibrary.view.TracedPage;
import club.daltelio.baselibrary.widget.BaseWebView;

/**
 * Desc: The FF Web View.
 */

public class FFWebView extends BaseWebView {

    /**
     * Read by the history callback; when true, the next visited-history update wipes back history,
     * and the default client then resets the flag.
     */
    private boolean needClearHistory = false;

    private TracedPage baseView;
    private WebViewClient webViewClient;

    private ScrollListener scrollListener;

    public FFWebView(Context context) {
        // The MutableContextWrapper lets the view's base context be swapped after construction
        // without recreating the WebView.
        super(new MutableContextWrapper(context));

        initSettings();
    }

    public FFWebView(TracedPage baseView) {
        super(new MutableContextWrapper(baseView.getContext()));
        initSettings();
        // baseView is assigned after initSettings, so nothing during setup can reach the
        // statistic.
        this.baseView = baseView;
    }

    public void setBaseView(TracedPage baseView) {
        this.baseView = baseView;
    }

    private void initSettings() {
        WebSettings webSettings = getSettings();

        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network state is checked once, here: offline views prefer cached content, and the mode
        // is not updated when connectivity changes.
        if (NetworkHelper.isNetworkAvailable(FFApplication.requireInstance())) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowFileAccess(true);
        //set default viewport adaptation html pages
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setSaveFormData(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setDomStorageEnabled(true); // Support HTML5 localStorage
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // The tokens appended to the system user agent let loaded pages detect that they run
        // inside this app's WebView.
        webSettings.setUserAgentString(webSettings.getUserAgentString()
                + " android_webview android_native_navbar version2");

        if (DebugFlags.debugEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Returning true consumes long presses, so WebView's own long-press handling does not run.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // clear the history on the next visited page update when requested
        setWebViewClient(new WebViewClient(){
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (needClearHistory) {
                    needClearHistory = false;
                    clearHistory();
                }
            }
        });
    }

    /**
     * Can only enable multiple windows; passing false leaves the current setting unchanged.
     */
    public void setSupportMultipleWindows(boolean support) {
        WebSettings webSettings = getSettings();
        if (support) {
            webSettings.setSupportMultipleWindows(true);
        }
    }

    public void setNeedClearHistory(boolean needClearHistory) {
        this.needClearHistory = needClearHistory;
    }

    public boolean isNeedClearHistory() {
        return needClearHistory;
    }

    public void setJsInterface(WebJsHandler jsInterface) {
        // Constructs a WebBridge with this view and the handler; the instance is not kept here.
        new WebBridge(this, jsInterface);
    }

    private boolean urlLoaded;

    @Override
    public void loadUrl(String url) {
        // urlLoaded makes onWebViewStart fire once per load cycle rather than on every loadUrl;
        // release resets it.
        if (!urlLoaded) {
            if (baseView != null) {
                baseView.getStatistic().onWebViewStart();
            }
            urlLoaded = true;
        }
        super.loadUrl(url);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (null != scrollListener) {
            // Only the vertical offset t is forwarded.
            scrollListener.onScrolled(t);
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        // Keeps a reference so getWebViewClient returns the active client, including the one
        // installed by initSettings through this override.
        webViewClient = client;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public interface ScrollListener {
        void onScrolled(int scrollY);
    }

    public void release() {
        // The blank page is requested while urlLoaded is still true, so it records no start event;
        // urlLoaded is cleared afterwards so that the next real page does record one.
        loadUrl("about:blank");
        clearCache(true);
        // Set after the blank load is requested; WebView loads asynchronously, so the blank page's
        // history update still finds the flag set.
        needClearHistory = true;
        urlLoaded = false;
        freeMemory();
    }
}
