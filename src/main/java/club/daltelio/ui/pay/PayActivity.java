/*
 * Runs a payment page in a pooled web view and decides where the user goes on leaving it.
 * readIntentExtras resolves the bound URL and records it as initialUrl; onPostInit then builds the
 * web view, its clients and the back button, and loads the page. Page callbacks keep currentUrl,
 * the back icon, title and progress bar in step, and handleBack uses currentUrl to open the unpaid
 * orders list, confirm leaving through the presenter, or react to a completion or failure URL. For
 * factory-host pages a JS handler feeds page ids to a trace stack; finish hands the web view back
 * to WebViewManager.
 */
package club.daltelio.ui.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.daltelio.R;
import club.daltelio.annotation.Route;
import club.daltelio.baselibrary.BaseContract;
import club.daltelio.baselibrary.analytics.ExceptionReporter;
import club.daltelio.baselibrary.model.TraceInfo;
import club.daltelio.baselibrary.net.NetworkHelper;
import club.daltelio.baselibrary.statistic.user.EventTracker;
import club.daltelio.baselibrary.utils.NetworkUtils;
import club.daltelio.baselibrary.utils.ScreenUtils;
import club.daltelio.baselibrary.view.BaseMVPActivity;
import club.daltelio.baselibrary.widget.BaseWebView;
import club.daltelio.ui.pay.presenter.PayPresenter;
import club.daltelio.ui.web.BridgeChromeClient;
import club.daltelio.ui.web.CommonWebPageActivity;
import club.daltelio.ui.web.FFWebView;
import club.daltelio.ui.web.FFWebViewClient;
import club.daltelio.ui.web.WebJsHandler;
import club.daltelio.ui.web.WebTraceStack;
import club.daltelio.ui.web.WebViewManager;
import club.daltelio.ui.web.model.PageInfoDate;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

@Route(paths = "/pay")
public class PayActivity extends BaseMVPActivity<PayContract.Presenter> implements PayContract.View2 {

    /**
     * Both are filled from the "order_name" and "url" extras by PayActivity$$Router. currentUrl
     * then follows whichever page the web view last started or was sent to.
     */
    protected String orderName;
    protected String currentUrl;
    /**
     * Both end in "_t=", so callers append System.currentTimeMillis() and each launch gets a
     * distinct URL.
     */
    public final String unpaidOrdersUrl = NetworkHelper.baseUrl + "user_center/orders?type=unpaid&_t=";
    public final String paidOrdersUrl = NetworkHelper.baseUrl + "user_center/orders?type=paid&_t=";
    /**
     * Null when WebViewManager.obtain returns none; most web-view steps then skip their work.
     */
    @Nullable
    private FFWebView webView;
    /**
     * Set once the user confirms leaving in the dialog, and cleared by onPayResult or by the
     * dialog's negative button; while it is set, handleBack ignores back presses.
     */
    private boolean isLeaving;
    private ImageView backButton;
    private TextView titleView;
    private View progressBar;
    /**
     * Screen width in pixels; the progress bar reaches this width at 80 percent.
     */
    private int progressMaxWidth;

    /**
     * Whether the starting URL is on the factory host; the JS bridge is installed only in that
     * case.
     */
    private boolean secureUrl;
    private FFWebViewClient webViewClient;

    /**
     * The first URL shown. Returning to it makes back open the unpaid orders list and shows a
     * close icon.
     */
    private String initialUrl;

    /**
     * Created in onInitViews; getPageId returns 0 until then.
     */
    private WebTraceStack pageTracker = null;
    /**
     * isFirstTrace makes the first page id build a fresh TraceInfo. shouldTrace starts true, is
     * cleared once a page id is consumed, and is set again by each non-bridge navigation.
     */
    private boolean isFirstTrace = true;
    private boolean shouldTrace = true;

    @Override
    @NonNull
    public PayContract.Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onInitViews() {
        super.onInitViews();

        pageTracker = new WebTraceStack();
    }

    /**
     * When context is null or url is empty, the method only reports an exception. A null orderName
     * passes through here and is rejected later in readIntentExtras.
     */
    public static void start(Context context, String url, String orderName) {
        if (context == null) {
            ExceptionReporter.reportException("open_payment_failed", "context is null");
            return;
        }
        if (url == null || url.length() == 0) {
            ExceptionReporter.reportException("open_payment_failed", "url is  null");
            return;
        }
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("order_name", orderName);
        if (!(context instanceof Activity)) {
            // starting from a non-Activity context needs a new task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Turns a scheme-less path into an absolute URL: with baseUrl B, both "/pay/1" and "pay/1"
     * become B + "pay/1". Anything containing ":" is returned unchanged.
     */
    private String normalizeUrl(String targetUrl) {
        if (!targetUrl.contains(":")) {
            if (targetUrl.startsWith("/")) {
                targetUrl = targetUrl.substring(1);
            }
            targetUrl = NetworkHelper.baseUrl + targetUrl;
        }
        return targetUrl;
    }

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        // Both extras are required; if either is missing, the activity finishes and the failure is
        // reported.
        if (currentUrl == null || orderName == null) {
            finish();
            ExceptionReporter.reportException("open_payment_failed", "currentUrl is null or orderName is null");
            return;
        }
        // A scheme-less URL is joined to baseUrl minus its last character. So with baseUrl B +
        // "/", the path "/pay" becomes B + "/pay" without a doubled slash.
        if (!currentUrl.contains(":")) {
            currentUrl = NetworkHelper.baseUrl.substring(0, NetworkHelper.baseUrl.length() - 1) + currentUrl;
        }
        // Decided from the starting URL only; secureUrl is never reassigned by later navigation.
        secureUrl = NetworkUtils.isFromFactoryHost(currentUrl);
        initialUrl = currentUrl;
        progressMaxWidth = ScreenUtils.getScreenWidth();
    }

    @Override
    public void onPostInit() {
        backButton = findViewById(R.id.activity_pay_back);
        titleView = findViewById(R.id.activity_pay_title);
        progressBar = findViewById(R.id.activity_pay_progress);
        LinearLayout parent = findViewById(R.id.pay_ly_webview);
        // The pooled view is handed back in finish; it is attached only if one was obtained.
        webView = WebViewManager.obtain(this);
        if (webView != null) {
            parent.addView(webView);
        }

        errorView = findViewById(R.id.pay_v_error);
        findViewById(R.id.tv_retry).setOnClickListener(retryClickListener);
        // Clients are set up before reloadPage, so the first load already reaches the callbacks
        // that set currentUrl, title and progress. setupWebView also relies on secureUrl, which
        // readIntentExtras has already set.
        setupWebView();
        reloadPage();
        bindBackButton();
    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    private void setupWebView() {
        if (webView != null) {
            // -1 is MATCH_PARENT for both width and height, so the view fills the pay_ly_webview
            // container.
            webView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            setupJsInterface();

            createWebViewClient();

            webView.setWebChromeClient(webChromeClient);
            webView.setWebViewClient(webViewClient);
        }
    }

    private void createWebViewClient() {
        webViewClient = new FFWebViewClient(this, webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // any navigation other than a bridge message starts a new page to trace
                if (!url.startsWith("yy://")) {
                    shouldTrace = true;
                }
                // When the base client consumes the URL, currentUrl and the back icon keep
                // describing the page still shown.
                if (super.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                // Otherwise the URL becomes currentUrl at once, so handleBack sees the destination
                // even before the page starts.
                currentUrl = url;
                updateBackIcon();
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Loads started through loadUrl do not pass through shouldOverrideUrlLoading, so
                // currentUrl, the icon and the title are also updated here.
                currentUrl = url;
                updateBackIcon();
                updateTitle(url);
                updateProgress(0);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 100 is above 80, so this hides the progress bar.
                updateProgress(100);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The error overlay stays visible until the retry button hides it.
                errorView.setVisibility(View.VISIBLE);
            }
        };
    }

    private View errorView;
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_retry) {
                // The reload uses currentUrl, which is the page that failed or the last one
                // started.
                errorView.setVisibility(View.GONE);
                reloadPage();
            }
        }
    };

    private void reloadPage() {
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl(currentUrl);
        }
    }

    private BridgeChromeClient webChromeClient = new BridgeChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Each progress update below 50 also calls reportSlowLoad on the web view client.
            updateProgress(newProgress);
            if (newProgress < 50) {
                webViewClient.reportSlowLoad(getApplicationContext());
            }
        }
    };

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Picks the exit path from currentUrl. The initial page opens the unpaid orders list, a page
     * off the factory host asks for confirmation, and any other factory-host page goes to result
     * handling.
     */
    private void handleBack() {
        // Back presses are ignored while a confirmed leave waits for onPayResult.
        if (isLeaving) return;

        if (currentUrl == null) {
            finish();
            return;
        }

        // 如果是网页第一次打开，则需要跳转到待付款列表
        if (initialUrl != null && currentUrl.equals(initialUrl)) {
            CommonWebPageActivity.launcher.start(PayActivity.this, unpaidOrdersUrl + System.currentTimeMillis());
            finish();

        } else if (!NetworkUtils.isFromFactoryHost(currentUrl)) {
            showLeaveDialog();
        } else {
            handleUrlResult();
        }
    }

    @Override
    public void onPayResult(int operation, String url) {
        // Clearing isLeaving first re-enables back presses whatever the operation; an operation
        // other than 0, 1 or 2 changes nothing else.
        isLeaving = false;

        try {
            // 0: close, 1: load the payment url here, 2: open the url in a common web page
            switch (operation) {
                case 0:
                    finish();
                    break;
                case 1:
                    // With no web view there is nothing to load, so the activity stays open as it
                    // is.
                    if (webView == null) return;
                    // Stored before loading, so later back presses and retries use the normalized
                    // URL.
                    currentUrl = normalizeUrl(url);
                    webView.loadUrl(currentUrl);
                    // Resets the title to the generic payment label; onPageStarted may then
                    // replace it based on the host.
                    titleView.setText(getResources().getString(R.string.payment));
                    break;
                case 2:
                    CommonWebPageActivity.launcher.start(this, normalizeUrl(url));
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLeaveDialog() {
        // Showing a dialog on a finishing or destroyed activity fails to attach a window, so the
        // prompt is skipped.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.leave_payment));
        builder.setPositiveButton(getString(R.string.leave), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isLeaving stays true until onPayResult, so repeated back presses cannot open
                // more dialogs or call pay again.
                isLeaving = true;
                ((PayContract.Presenter) presenter).pay(orderName, currentUrl);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isLeaving = false;
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void handleUrlResult() {
        try {
            // The completion path is checked first, then the failure path. Any other factory-host
            // page, or an exception, closes the activity.
            if (currentUrl.contains("shop.example/payment/complete/")) {
                CommonWebPageActivity.launcher.start(this, paidOrdersUrl + System.currentTimeMillis());
                finish();
            } else if (currentUrl.contains("shop.example/payment/failed/")) {
                // Failure returns the user to the starting payment page. currentUrl is reset
                // first, so a later back press treats that page as the initial one.
                currentUrl = initialUrl;

                if (webView == null) {
                    return;
                }
                webView.loadUrl(initialUrl);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void updateProgress(final int progress) {
        // With a 1080-pixel screen, progress 40 gives 1080*40/80 = 540 pixels and 80 fills the
        // width. Anything above 80, including 100 from onPageFinished, hides the bar.
        if (progress < 0 || progress > 80) {
            progressBar.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
            params.width = progressMaxWidth * progress / 80;
            progressBar.setLayoutParams(params);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateTitle(String url) {
        if (url == null || url.length() == 0)
            return;
        // The generic payment label stays when no known host matches, or when the host cannot be
        // read and the exception is caught.
        String title = getResources().getString(R.string.payment);
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host.contains("paytm")) {
                title = getResources().getString(R.string.paytm);
            } else if (host.contains("oceanpayment")) {
                title = getResources().getString(R.string.credit_card);
            } else if (host.contains("payu")) {
                title = getString(R.string.payu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (title != null) {
            titleView.setText(title);
        }
    }

    private void updateBackIcon() {
        // The close icon marks pages where back leaves the payment (the initial page or a page off
        // the factory host). The back arrow marks factory-host pages where handleBack checks for a
        // result URL.
        if (currentUrl.equals(initialUrl) || !NetworkUtils.isFromFactoryHost(currentUrl)) {
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.close));
        } else {
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.back));
        }
    }

    private void setupJsInterface() {
        // The bridge is exposed only when the starting URL is on the factory host.
        if (webView == null || !secureUrl) {
            return;
        }
        webView.setJsInterface(new WebJsHandler(this, getCallbackManager()) {
            @Override
            public void onStop() {
                // A stop requested by the page behaves exactly like the back button.
                handleBack();
            }

            @Override
            public void onVisibilityChanged(boolean visible) {

            }

            @Override
            public void onPauseHost() {
                super.onPauseHost();
                // The pre-draw listener is always registered; resetting the page start time also
                // needs both the client and the web view.
                PayActivity.this.registerPreDrawListener();
                if (webViewClient == null || webView == null) {
                    return;
                }
                webViewClient.resetPageStartTime();
            }

            @Override
            public void onTitleUpdate(String title) {
                try {
                    // The page reports a numeric page id through the title. A non-numeric title is
                    // logged to Crashlytics and not traced.
                    int pageId = Integer.parseInt(title);
                    trackTrace(pageId);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onStart() {
                // Reloads the raw "url" intent extra rather than the resolved currentUrl.
                webView.loadUrl(getIntent().getStringExtra("url"));
            }

            @Override
            public void logEvent(String[] params) {
                super.logEvent(params);
                // params[1] is read as PageInfoDate JSON, and a non-null title from it replaces
                // the header text.
                PageInfoDate date = new Gson().fromJson(params[1], PageInfoDate.class);
                if (date != null && date.getTitle() != null) {
                    titleView.setText(date.getTitle());
                }
            }

            @Override
            public void finishHost() {
                PayActivity.this.finish();
            }
        });
    }

    private void trackTrace(int pageId) {
        // A page id after a new navigation pushes a trace entry. A page id that arrives with no
        // navigation since the last one pops the entry for the current URL.
        if (shouldTrace) {
            if (isFirstTrace) {
                isFirstTrace = false;
                // The first entry takes its referer page id and URL from an existing traceInfo, or
                // uses 0 and null when there is none.
                traceInfo = new TraceInfo(
                        traceInfo != null ? traceInfo.getRefererPageId() : 0,
                        pageId,
                        traceInfo != null ? traceInfo.getRefererUrl() : null,
                        getPageUrl()
                );
                pageTracker.pushPage(getPageUrl(), traceInfo);
            } else {
                pageTracker.pushPageWithId(getPageUrl(), pageId);
            }
        } else {
            pageTracker.popPageByUrl(getPageUrl());
        }
        // Cleared so that further title updates for the same navigation pop instead of pushing
        // again. Every page id received also tracks an impression.
        shouldTrace = false;
        EventTracker.trackImpression(PayActivity.this);
    }

    @Override
    public int getPageId() {
        // Returns 0 until onInitViews has created the tracker.
        if (pageTracker != null) {
            return pageTracker.getCurrentPageId();
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public String getPageUrl() {
        // Falls back to currentUrl when there is no web view or the view has no URL yet.
        if (webView != null && webView.getUrl() != null) {
            return webView.getUrl();
        }
        return currentUrl;
    }

    @Override
    public void finish() {
        super.finish();
        // Each call to finish returns the web view to WebViewManager after super.finish. A release
        // failure is only printed and does not stop the finish.
        try {
            WebViewManager.release(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public PayContract.Presenter newPresenter() {
        // The presenter gets this activity as its view; showLeaveDialog calls its pay method with
        // the order name and current URL.
        return new PayPresenter(this);
    }

    @Override
    public BaseWebView getWebView() {
        return webView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }
}
