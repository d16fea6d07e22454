/*
 * Drives the cart page's bridge through WebPage and checks what each navigation or page handler
 * does. Depending on the handler, that is which activity starts next, whether the page finishes,
 * what the error view, title and loading view show, or what answer the page gets. Every test
 * starts from the page that WebBridgePage opens. Started activities are taken from the
 * application's queue one at a time, so each assertion uses up the intent it checks.
 */
package club.daltelio.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import club.daltelio.R;
import club.daltelio.reactnative.RNActivity;
import club.daltelio.ui.main.MainActivity;
import club.daltelio.ui.setting.SelCountryActivity;
import club.daltelio.ui.sns.profile.SnsUserCenterActivity;
import club.daltelio.ui.splash.LanguageGenderSettingActivity;

/**
 * The page's bridge calls that move between screens or drive the page itself, as the page makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeNavigationTest extends WebBridgePage {

    /**
     * Takes the next intent the application started and returns its target class name, or null
     * when none is queued. The queue is consumed, so two calls check two starts in the order they
     * happened.
     */
    private String next() {
        Intent started = shadowOf(app).getNextStartedActivity();
        // Only explicit intents fit here, since the component's class name is read directly.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void countryAndLanguageSelectorsOpen() {
        web.call("selectCountry", null);
        assertEquals(SelCountryActivity.class.getName(), next());
        web.call("selectLanguage", null);
        assertEquals(LanguageGenderSettingActivity.class.getName(), next());
    }

    @Test
    public void backToHomeOpensTheMainScreenAndClosesThePage() {
        web.call("backToHome", null);
        assertEquals(MainActivity.class.getName(), next());
        // backToHome must both start MainActivity and call finish on the page, which is what
        // isFinishing reports.
        assertTrue(page.isFinishing());
    }

    @Test
    public void closeAndLoginSucceededCloseThePage() {
        web.call("close_webview_page", null);
        assertTrue(page.isFinishing());

        // login_succeed is sent from a second page opened on the login address, with its own
        // WebPage; that page must set RESULT_OK and finish.
        CommonWebPageActivity login = CommonWebPageTest.open("https://app.shop.example/auth2/login");
        new WebPage(login.getWebView()).load("https://app.shop.example/auth2/login").call("login_succeed", null);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void errorReloadLoadsThePageAgain() {
        // Reports a load failure (code -2, "offline") for the cart URL, which must show the error
        // view before errorReload is tried.
        shadowOf(page.getWebView()).getWebViewClient().onReceivedError(page.getWebView(), -2, "offline", CommonWebPageTest.CART);
        assertEquals(View.VISIBLE, page.findViewById(R.id.detail_page_v_error).getVisibility());
        web.call("errorReload", null);
        // The reload is proven by the web view's last loaded URL being the cart address again.
        assertEquals(CommonWebPageTest.CART, shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void goBackAsksThePageAndLeavesWhenItDoesNotAnswer() {
        // goBack does not leave at once: the app calls the page's handleBackAction handler and
        // waits for its answer.
        web.call("goBack", null);
        assertEquals("handleBackAction", web.appCall().get("handlerName").getAsString());
        assertFalse(page.isFinishing());
        // No answer comes within 600 ms of main-looper time, and the app then finishes the page
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(page.isFinishing());
    }

    @Test
    public void goBackRunsTheStackOperationThePageAnswers() {
        web.call("goBack", null);
        // The page answers the app's handleBackAction call under its callbackId with needHandle
        // true and a push link; the app opens SnsUserCenterActivity and keeps the page.
        web.respond(web.appCall().get("callbackId").getAsString(),
                "{\"needHandle\":true,\"push\":\"fromfactory://app.shop.example/sns_user_center?uid=3\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(SnsUserCenterActivity.class.getName(), next());
        assertFalse(page.isFinishing());
    }

    @Test
    public void pageEventsSetTitleLoadingAndPageId() {
        TextView title = page.findViewById(R.id.layout_title_txt_title_center);
        // The first url_changed carries a config title and sets it; the second has no config, and
        // the title must stay "My cart" rather than be cleared.
        web.call("url_changed", "{\"url\":\"cart\",\"config\":{\"title\":\"My cart\"}}");
        assertEquals("My cart", title.getText().toString());
        web.call("url_changed", "{\"url\":\"cart\"}");
        assertEquals("My cart", title.getText().toString());

        View loading = page.findViewById(R.id.ly_loading_progress);
        // show_loading takes the bare strings "true" and "false" as its data, not a JSON object.
        web.call("show_loading", "true");
        assertEquals(View.VISIBLE, loading.getVisibility());
        web.call("show_loading", "false");
        assertEquals(View.GONE, loading.getVisibility());

        // register_pageid's data "301" is read as the number 301.
        web.call("register_pageid", "301");
        assertEquals(301, page.getPageId());
    }

    @Test
    public void nativeRnOpensTheRnPageAndAnswersWithItsResult() {
        // native_rn gives no answer at once; it starts RNActivity for a result with initialPage as
        // an extra, and the page hears back only after that result.
        assertNull(web.call("native_rn", "{\"initialPage\":\"Coupon\",\"initialProperties\":{\"id\":\"7\"}}"));
        ShadowActivity.IntentForResult rn = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(RNActivity.class.getName(), rn.intent.getComponent().getClassName());
        assertEquals("Coupon", rn.intent.getStringExtra("initialPage"));

        // The result's "data" extra is a JSON string; after idling, the page's answer has code 0
        // and carries it as an object, so coupon reads A1.
        shadowOf(page).receiveResult(rn.intent, Activity.RESULT_OK, new Intent().putExtra("data", "{\"coupon\":\"A1\"}"));
        WebPage.idle();
        JsonObject answer = WebPage.parse(web.answer());
        assertEquals(0, answer.get("code").getAsInt());
        assertEquals("A1", answer.getAsJsonObject("data").get("coupon").getAsString());
    }

    @Test
    public void openBrowserOpensTheLinkOutsideTheApp() {
        // openBrowser answers code 0 and starts ACTION_VIEW on the given uri; a request with no
        // uri answers code 1.
        assertEquals(0, web.json("openBrowser", "{\"uri\":\"https://www.other.example/terms\"}").get("code").getAsInt());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.other.example/terms"), view.getData());

        assertEquals(1, web.json("openBrowser", "{}").get("code").getAsInt());
    }

    @Test
    public void setPasteAvailableLetsTheLongPressThrough() {
        View view = page.getWebView();
        // Before setPasteAvailable the long-press listener consumes the press (true); afterwards
        // it returns false and the web view handles the press itself.
        assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view));
        web.call("setPasteAvailable", null);
        assertFalse(shadowOf(view).getOnLongClickListener().onLongClick(view));
    }
}
