/*
 * Serves as the native end of a JavaScript bridge. Most methods take a payload and a
 * CallBackFunction from the page and delegate to a freshly built handler, module or share object,
 * passing it the host page, so no per-call state survives between calls. The host-based
 * constructor fills the context, the Facebook callback manager and both analytics loggers. The
 * listener-only constructor leaves those fields unset and serves onOrderMessage. A few methods act
 * directly: they finish the host Activity, clear the login session, post an EventBus event, or
 * record render start and end once each on the host's statistic.
 */
package club.daltelio.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import club.daltelio.FFApplication;
import club.daltelio.baselibrary.analytics.ExceptionReporter;
import club.daltelio.baselibrary.login.LoginSession;
import club.daltelio.baselibrary.log.XlogManager;
import club.daltelio.baselibrary.net.NetworkHelper;
import club.daltelio.baselibrary.route.DeepLinks;
import club.daltelio.baselibrary.route.Router;
import club.daltelio.baselibrary.utils.PaymentUtils;
import club.daltelio.baselibrary.utils.ToastUtils;
import club.daltelio.baselibrary.view.TracedPage;
import club.daltelio.baselibrary.widget.BaseWebView;
import club.daltelio.check.Checks;
import club.daltelio.system.MarketLauncher;
import club.daltelio.system.SettingsOpener;
import club.daltelio.udesk.OrderMessage;
import club.daltelio.udesk.OrderMessageListener;
import club.daltelio.ui.pay.PayActivity;
import club.daltelio.ui.setting.SelCountryActivity;
import club.daltelio.ui.web.bridge.AnalyticsEventHandler;
import club.daltelio.ui.web.bridge.AppInstalledHandler;
import club.daltelio.ui.web.bridge.AvatarUploadModule;
import club.daltelio.ui.web.bridge.CacheGetHandler;
import club.daltelio.ui.web.bridge.CacheSetHandler;
import club.daltelio.ui.web.bridge.CachedInfoModule;
import club.daltelio.ui.web.bridge.CameraModule;
import club.daltelio.ui.web.bridge.ContactsHandler;
import club.daltelio.ui.web.bridge.EncryptModule;
import club.daltelio.ui.web.bridge.FacebookTokenHandler;
import club.daltelio.ui.web.bridge.GooglePayReadyHandler;
import club.daltelio.ui.web.bridge.GoogleSignInHandler;
import club.daltelio.ui.web.bridge.ImagePickerModule;
import club.daltelio.ui.web.bridge.LocationHandler;
import club.daltelio.ui.web.bridge.NotificationCheckModule;
import club.daltelio.ui.web.bridge.NotificationStatusModule;
import club.daltelio.ui.web.bridge.OpenUriModule;
import club.daltelio.ui.web.bridge.PermissionCheckHandler;
import club.daltelio.ui.web.bridge.RemoteImageHandler;
import club.daltelio.ui.web.bridge.RnBridgeHandler;
import club.daltelio.ui.web.bridge.RnModuleHandler;
import club.daltelio.ui.web.bridge.RnPageLauncher;
import club.daltelio.ui.web.bridge.StatusBarModule;
import club.daltelio.ui.web.bridge.UserProfileLoginHandler;
import club.daltelio.ui.web.bridge.analytics.TrackEventHandler;
import club.daltelio.ui.web.bridge.analytics.UrlChangeTracker;
import club.daltelio.ui.web.share.FacebookShare;
import club.daltelio.ui.web.share.GenericShare;
import club.daltelio.ui.web.share.MessengerShare;
import club.daltelio.ui.web.share.SnapchatShare;
import club.daltelio.ui.web.share.WhatsAppShare;
import club.daltelio.ui.web.model.PaymentInfo;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.JsonObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evdenor.manager.EvdeNorManager;

import org.greenrobot.eventbus.EventBus;

public class WebJsHandler {
    /**
     * Page that owns the WebView and is passed as the first argument to most handlers. It stays
     * null when the listener-only constructor is used.
     */
    private TracedPage host;
    private Context context;
    /**
     * Shared with FacebookShare and MessengerShare, which both receive this same instance.
     */
    private CallbackManager callbackManager;
    /**
     * Created once per handler and reused by both logEvent and addEvent, together with
     * appEventsLogger.
     */
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Set only by the listener-only constructor, so it is null for host-based instances.
     */
    private OrderMessageListener orderListener;
    private AppEventsLogger appEventsLogger;

    public void onTitleUpdate(String title) {

    }

    public void onVisibilityChanged(boolean isVisible) {

    }

    /**
     * One-shot latches: render start and render end are each reported at most once per handler
     * instance, however often resume or pause repeat.
     */
    private boolean resumeCalled;
    private boolean pauseCalled;

    public WebJsHandler(TracedPage host, CallbackManager callbackManager) {
        this.host = host;
        // Captured once at construction. Methods that use context keep this value, while
        // finishHost and sendPushEvent read host.getContext() again.
        this.context = host.getContext();
        this.callbackManager = callbackManager;
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(FFApplication.requireInstance());
        this.appEventsLogger = AppEventsLogger.newLogger(FFApplication.requireInstance());
    }

    public WebJsHandler(OrderMessageListener orderListener) {
        this.orderListener = orderListener;
    }

    /**
     * The args parameter is not read. Each call builds a tracker from the shared loggers and
     * reports the host with two null arguments.
     */
    public void logEvent(String[] args) {
        UrlChangeTracker tracker = new UrlChangeTracker(firebaseAnalytics, appEventsLogger);
        tracker.onUrlChanged(host, null, null);
    }

    void shareTwitter(String data, CallBackFunction jsFunction) {
        //分享
        GenericShare share = new GenericShare(host.getWebView());
        share.handle(host, data, jsFunction);
    }

    public void finishHost() {
        // Only an Activity context can be finished; any other context makes this a no-op.
        if (host.getContext() instanceof Activity) {
            ((Activity) host.getContext()).finish();
        }
    }

    public void openLoginAndFinish() {
        // Navigation to the main deep link starts before the current host is finished.
        Router.open(host.getContext(), DeepLinks.INSTANCE.mainUrl());
        finishHost();
    }


    /**
     * Sends an empty payload to NotificationCheckModule, whereas handleSuperCall sends the same
     * empty payload to NotificationStatusModule.
     */
    @Deprecated
    public void handleLegacyCall(CallBackFunction jsFunction) {
        //通知开启状态
        NotificationCheckModule module = new NotificationCheckModule();
        module.handle(host, "", jsFunction);
    }

    public void handleSuperCall(CallBackFunction jsFunction) {
        //通知开启状态
        NotificationStatusModule module = new NotificationStatusModule();
        module.handle(host, "", jsFunction);
    }


    public void onStart() {

    }

    public void onStop() {

    }

    public void onDestroyHost() {
    }

    /**
     * Opens the system settings screen for the app; no session data is touched.
     */
    public void openAppSettings() {
        SettingsOpener.openAppSettings(context);
    }


    public void encrypt(String data, CallBackFunction jsFunction) {
        new EncryptModule().handle(host, data, jsFunction);
    }

    public void reportEvent(String data, CallBackFunction jsFunction) {
        new AnalyticsEventHandler().handle(host, data, jsFunction);
    }

    public void handleIndexedRequest(int data, CallBackFunction callback) {
        // The integer is forwarded unchanged as the request argument.
        new LocationHandler().requestLocation(host, data, callback);
    }

    public void getAlbumImages(String data, CallBackFunction callback) {
        new ImagePickerModule().handle(host, data, callback);
    }

    public void getImageFromCamera(String data, CallBackFunction callback) {
        new CameraModule().handle(host, data, callback);
    }

    public void uploadAvatar(String data, CallBackFunction callback) {
        new AvatarUploadModule().handle(host, data, callback);
    }

    public void handleNativeRn(String data, CallBackFunction callback) {
        new RnPageLauncher().handle(host, data, callback);
    }

    public void setCache(String data, CallBackFunction callback) {
        new CacheSetHandler().handle(host, data, callback);
    }

    public void getCache(String data, CallBackFunction callback) {
        new CacheGetHandler().handle(host, data, callback);
    }

    public void getStatusBarHeight(String color, CallBackFunction callback) {
        new StatusBarModule().handle(host, color, callback);
    }

    public void openBrowser(String uri, CallBackFunction callback) {
        new OpenUriModule().handle(host, uri, callback);
    }


    public void logoutUser() {
        // The session is cleared before the Facebook logout. If clearSession throws, the Facebook
        // logout is skipped. An exception from either call is logged and reported to Crashlytics,
        // not rethrown.
        try {
            LoginSession.INSTANCE.clearSession();
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("jsb_logout", e.getMessage());
            Crashlytics.logException(e);
        }
    }

    public void openPayment(PaymentInfo paymentInfo) {
        try {
            // A launch failure, including a null paymentInfo, is reported but not rethrown.
            PayActivity.start(context, paymentInfo.getUrl(), paymentInfo.getOrder_name());
        } catch (Exception e) {
            ExceptionReporter.reportException("open_payment_failed", e.getMessage());
        }
        // Runs whether or not PayActivity started, so the host closes in both cases.
        finishHost();
    }

    /**
     * Opens the app's market listing; no preferences are cleared.
     */
    void openMarket() {
        MarketLauncher.INSTANCE.openMarket(context);
    }

    public void isGooglePayReady(String data, CallBackFunction jsFunction) {
        new GooglePayReadyHandler().handle(host, data, jsFunction);
    }

    //google pay
    public void triggerGooglePay(String remoteOrder, CallBackFunction jsCallback) {
        try {
            // Only a CommonWebPageActivity can start Google Pay. With any other context this
            // method does nothing and never invokes jsCallback itself.
            if (context instanceof CommonWebPageActivity) {
                CommonWebPageActivity hostActivity = (CommonWebPageActivity) context;
                PaymentUtils.INSTANCE.startPayment(hostActivity, remoteOrder, jsCallback);
            }
        } catch (Exception e) {
            ExceptionReporter.reportException("trigger_google_pay_failed", e.getMessage());
        }
    }


    public void sendEventAndRespond(CallBackFunction jsFunction) {
        // Posts a new Checks event to the default EventBus, then answers at once with
        // {"code":0,"message":""} without waiting for any subscriber.
        Checks result = new Checks();
        EventBus.getDefault().post(result);

        JsonObject jsonHelper = new JsonObject();
        jsonHelper.addProperty("code", 0);
        jsonHelper.addProperty("message", "");
        jsFunction.onCallBack(jsonHelper.toString());
    }

    public void handleLogin(String listenerUrl, CallBackFunction jsFunction) {
        //登录
        if (listenerUrl == null) {
            // Only null is replaced, with the base URL plus "auth2/login"; an empty string is
            // passed through unchanged.
            listenerUrl = NetworkHelper.baseUrl + "auth2/login";
        }
        new PermissionCheckHandler().handle(host, listenerUrl, jsFunction);
    }

    void addEvent(String data, CallBackFunction jsFunction) {
        // A new tracker is built per call but shares this handler's two loggers.
        new TrackEventHandler(firebaseAnalytics, appEventsLogger).trackEvent(host, data, jsFunction);
    }

    void shareWhatsapp(String data, CallBackFunction jsFunction) {
        WhatsAppShare share = new WhatsAppShare(host.getWebView());
        share.handle(host, data, jsFunction);
    }

    void shareFacebook(String data, CallBackFunction jsFunction) {
        FacebookShare share = new FacebookShare(callbackManager, host.getWebView());
        share.handle(host, data, jsFunction);
    }

    void shareMessenger(String data, CallBackFunction jsFunction) {
        MessengerShare share = new MessengerShare(callbackManager, host.getWebView());
        share.handle(host, data, jsFunction);
    }

    void downloadImage(String data, CallBackFunction jsFunction) {
        RemoteImageHandler handler = new RemoteImageHandler();
        handler.handle(host, data, jsFunction);
    }


    /**
     * Replaces any existing long-click listener with one that returns false. Nothing happens when
     * the host has no WebView.
     */
    void disableLongClick() {
        BaseWebView webView = host.getWebView();
        if (webView != null) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
    }

    public void openCountrySelector() {
        // Starts the activity from the context captured at construction, not from the host's
        // current context.
        Intent intent = new Intent(context, SelCountryActivity.class);
        context.startActivity(intent);
    }

    /**
     * The text is only shown as a toast; nothing reaches the clipboard, and empty or null text
     * shows nothing.
     */
    public void showToast(String text) {
        // TextUtils.isEmpty covers both null and "", so neither reaches ToastUtils.
        if (!TextUtils.isEmpty(text)) {
            ToastUtils.showToast(text);
        }
    }


    /**
     * Opens the language selection deep link.
     */
    public void openLanguageSelection() {
        Router.open(context, DeepLinks.INSTANCE.selectLanguageUrl());
    }

    public void onResumeHost() {
        // With a null host the latch stays false, so a later call with the host set can still
        // report render start.
        if (!resumeCalled) {
            if (host != null) {
                host.getStatistic().onRenderStart();
                resumeCalled = true;
            }
        }
    }

    public void onPauseHost() {
        // Mirrors onResumeHost: the first call with a non-null host reports render end and sets
        // the latch.
        if (!pauseCalled) {
            if (host != null) {
                host.getStatistic().onRenderEnd();
                pauseCalled = true;
            }
        }
    }

    public void sendPushEvent(String pushEventStr) {
        // The string is forwarded unchanged to EvdeNorManager, which is obtained with the host's
        // current context.
        EvdeNorManager.getInstance(host.getContext()).trackEvent(pushEventStr);
    }


    public void getFacebookToken(String data, CallBackFunction jsFunction) {
        new FacebookTokenHandler().handle(host, data, jsFunction);
    }

    public void getGoogleToken(String data, CallBackFunction jsFunction) {
        new GoogleSignInHandler().handle(host, data, jsFunction);
    }

    public void securityCheck(String data, CallBackFunction jsFunction) {
        new UserProfileLoginHandler().handle(host, data, jsFunction);
    }

    public void onOrderMessage(OrderMessage message) {
        // For host-based instances orderListener is null, so the message is dropped.
        if (orderListener != null) {
            orderListener.onOrderMessage(message);
        }
    }

    public void getLastLoginInfo(CallBackFunction jsFunction) {
        //cache
        new CachedInfoModule().handle(host, "", jsFunction);
    }

    public void logout(CallBackFunction jsFunction) {
        //rn bridge
        new RnBridgeHandler().handle(host, "", jsFunction);
    }

    public void getUdeskInfo(CallBackFunction js) {
        //rn bridge module
        new RnModuleHandler().handle(host, "", js);
    }

    public void sendAddressBook(CallBackFunction js) {
        //ContactsHandler
        new ContactsHandler().handle(host, "", js);
    }

    public void getPackageIsExist(String data, CallBackFunction jsFunction) {
        //check app status
        new AppInstalledHandler().checkAppInstalled(host, data, jsFunction);
    }

    void shareSnapchat(String data, CallBackFunction jsFunction) {
        //Snapchat |分享
        SnapchatShare snapchat = new SnapchatShare(host.getWebView());
        // Like the other share methods, a new share object is bound to the host's WebView on each
        // call.
        snapchat.handle(host, data, jsFunction);
    }
}
