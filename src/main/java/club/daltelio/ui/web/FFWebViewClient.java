/*
 * WebViewClient built on the JsBridge client that adds app routing, local file serving, logging
 * and slow-load detection. URL navigations go first to the bridge and then to Router. Resource
 * requests are answered from the bundled bridge script, or from files in the web style cache when
 * present. Page callbacks keep a loading flag and a start time, which reportSlowLoad checks
 * against a 7000 ms limit. For an FFWebView it also clears back history after release.
 */
package club.daltelio.ui.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import club.daltelio.FFApplication;
import club.daltelio.R;
import club.daltelio.baselibrary.log.XlogManager;
import club.daltelio.baselibrary.route.Router;
import club.daltelio.baselibrary.utils.ToastUtils;
import club.daltelio.system.StoragePaths;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FFWebViewClient extends BridgeWebViewClient {

    /**
     * Computed once at class load, so the application instance must already exist when this class
     * is first used.
     */
    private static final String cacheDir = StoragePaths.getWebDirectory(FFApplication.requireInstance()) + "style/";

    private final Context context;
    private long pageStartTime;
    private boolean pageLoading;

    public FFWebViewClient(Context context, FFWebView webView) {
        super(webView);
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL itself; Router gets the URL only
        // if the bridge did not handle it.
        return super.shouldOverrideUrlLoading(view, url) || Router.open(context, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Delegating to the string overload keeps the bridge and Router handling in one place.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The start time and the flag feed reportSlowLoad.
        pageStartTime = System.currentTimeMillis();
        XlogManager.INSTANCE.logWarning("webview_onPageStarted", url);
        pageLoading = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        XlogManager.INSTANCE.logWarning("webview_onPageFinished", url);
        pageLoading = false;
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload){
        super.doUpdateVisitedHistory(view, url, isReload);
        if(view instanceof FFWebView){
            FFWebView fview = (FFWebView)view;
            // After release, the first update is for about:blank: history is cleared and the flag
            // stays true. The next real page then clears history again, so back cannot return to
            // the blank page, and any other URL resets the flag.
            if(fview.isNeedClearHistory()){
                fview.setNeedClearHistory("about:blank".equals(url));
                view.clearHistory();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A local result wins; null falls through to the bridge client's handling.
        WebResourceResponse result = interceptLocal(url);
        if (result != null) {
            return result;
        }

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null request or a null URL skips the local lookup entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && request != null && request.getUrl() != null) {
            WebResourceResponse result = interceptLocal(request.getUrl().toString());
            if (result != null) {
                return result;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    private WebResourceResponse interceptLocal(String url) {
        WebResourceResponse result = null;
        try {
                // Any URL ending in the bridge script name, on any host, gets the copy from the
                // app's assets.
                if (url.endsWith("android_webviewjavascriptbridge.js")) {
                    result = loadBridgeScript();
                    if (result != null) {
                        return result;
                    }
                }
                result = loadCachedFile(url);
                if (result != null) {
                    return result;
                }
        } catch (Exception e) {
            // Errors, including a null url, are logged, and null is returned so the WebView loads
            // the resource normally.
            XlogManager.INSTANCE.logDebug("webview_intercept", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        XlogManager.INSTANCE.logDebug("webview_onReceivedError", description + "/" + failingUrl);
        pageLoading = false;
        resetPageStartTime();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // The newer error callback does not log, but it still ends the load and clears the start
        // time.
        pageLoading = false;
        resetPageStartTime();
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        XlogManager.INSTANCE.logDebug("webview_onReceivedHttpError", errorResponse.getReasonPhrase() + "/" + errorResponse.getStatusCode());
        // HTTP errors end the load but keep the start time; setting pageLoading to false is enough
        // to stop reportSlowLoad.
        pageLoading = false;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        // SSL errors are handled by the parent class and end the load here.
        pageLoading = false;
    }

    /**
     * 拦截请求，优先返回本地缓存文件
     *
     * @param url 拦截的url
     * @return 如果在缓存目录下有对应文件就返回对应文件，若没有则返回null
     */
    private WebResourceResponse loadCachedFile(String url) {
        WebResourceResponse webResourceResponse = null;
        // Only URLs starting with http, which includes https, are served from the cache.
        if (url != null && url.trim().length() > 0 && url.startsWith("http")) {
            try {
                // Only the last path segment is used, so a file is matched by name alone whatever
                // the host or folder. A path ending in /a/b/main.css looks for main.css in
                // cacheDir; a path of just / splits to an empty array and is skipped.
                String[] ss = Uri.parse(url).getPath().split("/");
                if (ss.length > 0) {
                    String fileName = ss[ss.length - 1];
                    File file = new File(cacheDir + fileName);
                    if (isCachedFileValid(file)) {
                        // The MIME type comes from the URL's extension; an unknown extension gives
                        // a null type.
                        String suffix = MimeTypeMap.getFileExtensionFromUrl(url);
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
                        webResourceResponse = new WebResourceResponse(mime, "UTF-8", new FileInputStream(file));
                    }
                }
            } catch (Exception e) {
                XlogManager.INSTANCE.logDebug("webview_getCache", e.getMessage());
                e.printStackTrace();
            }
        }
        return webResourceResponse;
    }

    /**
     * 判断缓存是否存在且文件长度是否 > 0
     * @param file 要检查的文件
     * @return 检查结果
     */
    private Boolean isCachedFileValid(File file) {
        // An empty file counts as missing, so a zero-length cache entry never replaces the network
        // response.
        return file.exists() && file.length() > 0;
    }

    @Nullable
    private WebResourceResponse loadBridgeScript() {
        WebResourceResponse webResourceResponse = null;
        try {
            // If the asset is absent, the IOException is logged and null lets the request go
            // through normally.
            InputStream inputStream = context.getAssets().open("android_webviewjavascriptbridge.js");
            webResourceResponse = new WebResourceResponse("text/javascript", "UTF-8", inputStream);
        } catch (IOException e) {
            XlogManager.INSTANCE.logDebug("webview_inject", e.getMessage());
            e.printStackTrace();
        }
        return webResourceResponse;
    }

    public void resetPageStartTime() {
        // Zero means no timed load, which reportSlowLoad skips.
        if (pageStartTime > 0) {
            pageStartTime = 0;
        }
    }

    // Tolerance 7000ms
    public void reportSlowLoad(Context context) {
        // Fires only while a page is loading and more than 7000 ms have passed since
        // onPageStarted; a load started at t and checked at t+8000 shows the toast. Clearing
        // pageLoading afterwards limits the toast to once per load.
        if (pageLoading && pageStartTime > 0 && (System.currentTimeMillis() - pageStartTime > 7000)) {
            if (context == null) {
                // A null context falls back to the application context for the string lookup.
                context = FFApplication.requireInstance().getApplicationContext();
            }
            ToastUtils.showToast(context.getResources().getString(R.string.internet_slow));
            pageLoading = false;
        }
    }
}
