/*
 * Hosts a pooled web view that loads a login or registration page and returns the outcome to the
 * caller through the activity result. initView creates the view, then setupWebView attaches the JS
 * bridge, the web client and the chrome client before it loads loginUrl. loginUrl is shared state:
 * it gets a default in onCreate, is replaced by every navigation the client lets through, and is
 * read by retry, back handling and login success. The first GET to /auth2/login may be answered
 * from a locally stored HTML file instead of the network. Progress, resource, error and page-ready
 * callbacks switch the loading and error panels, and finish hands the web view back to the
 * factory.
 */
package club.daltelio.ui.login_register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import club.daltelio.R;
import club.daltelio.baselibrary.utils.LogUtils;
import club.daltelio.baselibrary.utils.StringUtils;
import club.daltelio.baselibrary.view.BaseActivity;
import club.daltelio.baselibrary.widget.BaseWebView;
import club.daltelio.baselibrary.statistic.PageStatistic;
import club.daltelio.route.Route;
import club.daltelio.storage.PathUtils;
import club.daltelio.ui.web.FFWebView;
import club.daltelio.ui.web.FFWebChromeClient;
import club.daltelio.ui.web.FFWebViewClient;
import club.daltelio.ui.web.WebViewFactory;
import club.daltelio.ui.web.JsBridge;
import club.daltelio.ui.web.model.PageInfoDate;
import club.daltelio.widget.CustomTitleLinearLayout;
import club.daltelio.baselibrary.extras.ExtrasBinder;
import club.daltelio.baselibrary.net.NetworkUtils;
import club.daltelio.baselibrary.net.AccountManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

@PageStatistic(22)
@Route(value = "/login")
public class LoginOrRegisterWebViewActivity extends BaseActivity {

    @BindView(R.id.login_or_register_webview_ctl_title)
    CustomTitleLinearLayout mCtl;

    @BindView(R.id.login_or_register_webview_ly_webview)
    LinearLayout mLyWebView;

    @BindView(R.id.login_or_register_webview_v_error)
    View mVError;

    @BindView(R.id.login_or_register_webview_ly_loading_progress)
    LinearLayout mLyLoading;

    /**
     * Null when WebViewFactory.create yields no view; in that case setup, loading, back handling
     * and the resume and pause calls on it are skipped.
     */
    @Nullable
    private FFWebView webView;
    /**
     * Assigned in createWebViewClient during setupWebView. The chrome client and the page-ready
     * callback check it for null because it stays unset when no web view exists.
     */
    private FFWebViewClient webViewClient;

    /**
     * Address of the page to load and the source of the redirect query on login success. It is
     * written by the Router binder from the "url" extra, given a default in onCreate, and
     * overwritten by each navigation the web client does not handle itself.
     */
    protected String loginUrl;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the new intent's extras to ExtrasBinder for this activity; the page already shown
        // is not reloaded here.
        ExtrasBinder.bindExtras(this, intent.getExtras());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after the base onCreate; if loginUrl is still null or empty at that point, the
        // default auth2/login path under BASE_URL is used.
        if (TextUtils.isEmpty(loginUrl)) {
            loginUrl = NetworkUtils.BASE_URL + "auth2/login";
        }
    }

    @Override
    public void initView() {
        // Starts page timing; onLoadFinished later records the rendered and finished marks.
        getPageTracker().trackStart();
        webView = WebViewFactory.create(this);
        if (webView != null) {
            mLyWebView.addView(webView);
            // -1 for both width and height is MATCH_PARENT, so the web view fills its container.
            webView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        }

        // Called even without a web view. setupWebView then returns at once, but the title bar's
        // back listener below is still installed.
        setupWebView();
        mCtl.setListener(new CustomTitleLinearLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                handleBack();
            }
        });
    }

    private void setupWebView() {
        if (webView == null) {
            return;
        }

        // Both must run before setWebViewClient below, which reads the webViewClient field that
        // createWebViewClient assigns.
        setupJsInterface();
        createWebViewClient();

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // Returning true consumes long presses, so the WebView's default long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The load starts only after both clients are attached, so the very first request already
        // passes through the local-file interception.
        loadLoginUrl();
    }

    @OnClick({R.id.network_error_txt_retry, R.id.network_error_txt_lost})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.network_error_txt_retry:
                mVError.setVisibility(View.GONE);
                // Hides the web view, loads about:blank and shows the loading panel before the
                // login page is requested again.
                resetToBlank();
                loadLoginUrl();
                break;
            // The second error-view action has no handler here.
            case R.id.network_error_txt_lost:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_or_register_web_view;
    }

    /**
     * Initialised with the instance, so it already exists when setupWebView attaches it.
     */
    private WebChromeClient chromeClient = new FFWebChromeClient() {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Treats 75 percent as loaded. Every update from 75 up hides the loading panel and
            // calls onLoadFinished, so the tracker marks can fire several times per load and again
            // from onPageReady. Updates below 75 go to the client's onLoadingProgress instead.
            if (newProgress >= 75) {
                if (mLyLoading.getVisibility() == View.VISIBLE) {
                    mLyLoading.setVisibility(View.GONE);
                }
                onLoadFinished();
            } else {
                if (webViewClient != null) {
                    webViewClient.onLoadingProgress(getApplicationContext());
                }
            }
        }
    };

    /**
     * The page names shop_list and product_list close this screen, and any other name sets the
     * title text from the data. Null data, which Gson returns for a null or empty JSON string,
     * does nothing.
     */
    private void applyPageInfo(String name, PageInfoDate data) {
        if (data == null) {
            return;
        }
        if ("shop_list".equals(name) || "product_list".equals(name)){
            finish();
        } else {
            mCtl.setTitleCenter(data.getTitle());
        }
    }

    // Only the first login page request may be served from the local copy
    private boolean localPagePending = true;

    /**
     * Returns a stream over login_or_register.html in the files directory, or null when the file
     * is absent or cannot be opened. The path is built by plain concatenation, so the directory
     * string from PathUtils is used exactly as returned.
     */
    public static InputStream openLocalLoginHtml(Context context) {
        File file = new File(PathUtils.getFilesDir(context) + "login_or_register.html");
        try {
            if (file.exists()) {
                return new FileInputStream(file);
            }
        } catch (FileNotFoundException e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * True only when the URL path is exactly /auth2/login and the method is GET in any letter
     * case, so the lowercase "get" passed by the URL-only intercept overload still matches. Query
     * strings are ignored, and any exception is logged and gives false.
     */
    public static boolean isLoginAuthRequest(String method, String url) {
        try {
            if ("/auth2/login".equals(Uri.parse(url).getPath())) {
                if ("GET".equalsIgnoreCase(method)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return false;
    }

    private void createWebViewClient() {
        webViewClient = new FFWebViewClient(this, webView) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigations the base client handles are left to it. Every other URL becomes the
                // new loginUrl and loads in place, so retry and the login-success redirect both
                // use the latest page.
                if (super.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }

                loginUrl = url;
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                // A URL containing .jpg anywhere past its first character hides the loading panel,
                // so the panel can disappear before progress reaches 75.
                if (url.indexOf(".jpg") > 0) {
                    if (mLyLoading.getVisibility() == View.VISIBLE) {
                        mLyLoading.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // URL-only overload, where no method is available, so GET is assumed. It shares
                // localPagePending with the request overload below, so whichever runs first serves
                // the local copy at most once. The flag is cleared even when no file exists, so
                // later login requests always go to the base client.
                if (localPagePending && isLoginAuthRequest("get", url)) {
                    localPagePending = false;
                    InputStream inputStream = openLocalLoginHtml(LoginOrRegisterWebViewActivity.this);
                    if (inputStream != null) {
                        return new WebResourceResponse("text/html", "utf-8", inputStream);
                    }
                    return super.shouldInterceptRequest(view, url);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The version check keeps getMethod and getUrl off systems older than Lollipop.
                // When the local file is missing, the request falls through to the base client's
                // handling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && localPagePending && request != null
                        && isLoginAuthRequest(request.getMethod(), request.getUrl().toString())) {
                    localPagePending = false;
                    InputStream inputStream = openLocalLoginHtml(LoginOrRegisterWebViewActivity.this);
                    if (inputStream != null) {
                        return new WebResourceResponse("text/html", "utf-8", inputStream);
                    }
                    return super.shouldInterceptRequest(view, request);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start shows the loading panel; progress, a .jpg resource, page ready
                // or pause hide it again.
                if (mLyLoading.getVisibility() == View.GONE) {
                    mLyLoading.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Does nothing more once no web view exists. Otherwise any load error swaps the
                // web view container for the error view, whose retry reloads loginUrl.
                if (webView == null) return;

                LogUtils.log("error code =" + errorCode);
                showErrorView();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only logs, and only for an HTTP error on exactly loginUrl; unlike
                // onReceivedError it never shows the error view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request != null && request.getUrl().toString().equals(loginUrl)) {
                        LogUtils.log("error code =" + errorResponse.getStatusCode());
                    }
                }
            }
        };
    }

    private void setupJsInterface() {
        if (webView == null) {
            return;
        }

        // Callbacks from the page; the pay, refresh and share calls are accepted and ignored here.
        webView.setJsInterface(new JsBridge(this, getStatisticInfo()) {
            @Override
            public void onPayResult(boolean isPaySuccess) {
            }

            @Override
            public void onPay(String orderInfo) {
            }

            @Override
            public void onPageInfo(String[] data) {
                super.onPageInfo(data);

                Gson gson = new Gson();
                // Expects at least two elements: data[0] is the page name and data[1] is
                // PageInfoDate JSON.
                PageInfoDate pageInfoDate = gson.fromJson(data[1], PageInfoDate.class);
                applyPageInfo(data[0], pageInfoDate);

            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onShare() {
            }

            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onLoginSuccess() {
                super.onLoginSuccess();

                AccountManager.clearLoginState();

                Intent intent = new Intent();
                // The redirect comes from loginUrl, which is the last page the web client let load
                // and not necessarily the URL this screen was opened with.
                Uri uri = Uri.parse(loginUrl);
                if (uri.getQueryParameter("redirect") != null) {
                    // Drops the last character of BASE_URL and appends the encoded redirect value.
                    // With no redirect parameter, the result intent carries no redirect_url.
                    String redirect = NetworkUtils.BASE_URL.substring(0, NetworkUtils.BASE_URL.length() - 1) + StringUtils.encode(uri.getQueryParameter("redirect"));
                    intent.putExtra("redirect_url", redirect);
                }
                // Back and error exits also return RESULT_OK, but never with a redirect_url extra.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onPageReady() {
                super.onPageReady();

                // Shows the container again in case showErrorView had hidden it.
                mLyWebView.setVisibility(View.VISIBLE);
                if (mLyLoading.getVisibility() == View.VISIBLE) {
                    mLyLoading.setVisibility(View.GONE);
                }
                if (webViewClient != null && webView != null) {
                    webViewClient.onPageLoaded();
                }
                onLoadFinished();
            }
        });
    }

    private void onLoadFinished() {
        getPageTracker().trackRendered();
        getPageTracker().trackFinished();
    }

    /**
     * Hides the whole web view container; handleBack treats a visible error view as a signal to
     * leave the screen.
     */
    private void showErrorView() {
        mVError.setVisibility(View.VISIBLE);
        mLyWebView.setVisibility(View.GONE);
    }

    public void resetToBlank() {
        if (mLyLoading != null) {
            webView.setVisibility(View.GONE);
            webView.loadUrl("about:blank");
            mLyLoading.setVisibility(View.VISIBLE);
        }
    }

    private void loadLoginUrl() {
        if (webView == null) {
            return;
        }

        // Stops any load in progress so the new request replaces it.
        webView.stopLoading();
        webView.loadUrl(loginUrl);
    }

    /**
     * Leaves with RESULT_OK when loginUrl is null or the error view is showing. Otherwise it steps
     * back through history, shows the error view instead when no network is available, and leaves
     * when there is no history. With no web view nothing happens, though the back key is still
     * consumed.
     */
    private void handleBack() {
        if (webView != null) {
            if (loginUrl == null || mVError.getVisibility() == View.VISIBLE) {
                setResult(RESULT_OK);
                finish();
            } else if (webView.canGoBack()) {
                if (!NetworkUtils.isNetworkAvailable(LoginOrRegisterWebViewActivity.this)) {
                    showErrorView();
                    return;
                }
                webView.goBack();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (webView == null) {
            return;
        }

        // Pairs with webView.onPause in onPause. The early return above also skips the app-events
        // activation.
        webView.onResume();

        try {
            // Exceptions from the app-events call are logged to Crashlytics rather than breaking
            // resume.
            AppEventsLogger.activateApp(this);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down is taken over; every other key goes to the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handleBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (webView != null) {
            webView.onPause();
        }

        // Runs whether or not a web view exists, unlike the activation in onResume.
        AppEventsLogger.deactivateApp(this);

        // A loading panel left visible is hidden when the screen pauses.
        if (mLyLoading.getVisibility() == View.VISIBLE) {
            mLyLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Every exit path goes through here. The slide-down animation replaces the default
        // transition, and the web view is released here rather than in onDestroy.
        super.finish();

        overridePendingTransition(R.anim.base_slide_no_change, R.anim.base_slide_to_bottom);
        try {
            // Detaches the view from this layout before handing it to WebViewFactory.recycle;
            // failures are printed and do not stop the activity from finishing.
            mLyWebView.removeAllViews();
            WebViewFactory.recycle(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public String getPageUrl() {
        // Reports the page currently shown, and falls back to loginUrl before anything has loaded
        // or when there is no web view.
        if(webView != null && webView.getUrl() != null ){
            return webView.getUrl();
        }
        return loginUrl;
    }

    /**
     * Returns null when no web view was created.
     */
    @Override
    public BaseWebView getBaseWebView() {
        return webView;
    }
}
