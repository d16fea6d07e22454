/*
 * Flushes JSBridge messages that were queued before the page was ready, once load progress passes
 * 75 percent. A new-window request is answered with a detached WebView whose URL loads are handed
 * to UriRouter rather than rendered. The other overrides only defer to WebChromeClient.
 */
package club.daltelio.ui.web;

import android.net.Uri;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import club.daltelio.system.UriRouter;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class BridgeChromeClient extends WebChromeClient {


    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        super.onProgressChanged(view, newProgress);
        // The threshold is strict: a progress of 75 sends nothing, while 76 or more flushes the
        // queue. Only a BridgeWebView carries a startup queue, so other WebViews are skipped.
        if (newProgress > 75) {
            if (view instanceof BridgeWebView) {
                BridgeWebView web = (BridgeWebView) view;
                if (web.getStartupMessage() != null) {
                    for (com.github.lzyzsd.jsbridge.Message m : web.getStartupMessage()) {
                        web.dispatchMessage(m);
                    }
                    // Clearing the queue after dispatch makes later progress callbacks, such as 90
                    // and then 100, fail the null check, so each queued message is sent only once.
                    web.setStartupMessage(null);
                }
            }
        }
    }



    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // This WebView is never added to a layout. Its client returns true for every URL, so it
        // loads nothing itself and passes each URL on to UriRouter.
        WebView newWebView = new WebView(view.getContext());
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UriRouter.openUrl(view.getContext(), url);
                return true;
            }
        });
        // The new WebView must be placed in the transport before sendToTarget. Returning true
        // tells WebView that a window was supplied.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
