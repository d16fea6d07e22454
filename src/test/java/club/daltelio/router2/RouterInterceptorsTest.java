/*
 * Drives Router.open from a plain host activity and uses Robolectric's shadows to check the intent
 * each link starts: its target class, its extras and the nested property bundles. setUp starts the
 * fake backend, and web holds its base url, so links built on web count as the app's own web
 * links. Started intents are popped one at a time from the application's queue with
 * getNextStartedActivity, so each case must read its own intent before the next link is opened.
 */
package club.daltelio.router2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import club.daltelio.R;
import club.daltelio.baselibrary.route.Router;
import club.daltelio.host.Backend;
import club.daltelio.reactnative.RNActivity;
import club.daltelio.reactnative.RNTransparentActivity;
import club.daltelio.ui.login.LoginActivity;
import club.daltelio.ui.main.MainActivity;
import club.daltelio.ui.main.MainTab;
import club.daltelio.widget.ClubMenuLinearLayout;
import cn.udesk.activity.UdeskChatActivity;

/**
 * The router2 handlers, registered by FFApplication as the router's interceptors, take their links before
 * the route table does and turn them into React Native pages, main screen tabs, the login screen, system
 * intents and the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterInterceptorsTest {

    private Application app;
    private Activity host;
    private String web;

    @Before
    public void setUp() {
        // The backend is started first because its url is the prefix of every web link in the
        // cases below.
        Backend.start();
        web = Backend.url();
        app = RuntimeEnvironment.getApplication();
        // setup takes the plain activity through create, start and resume, so it can start other
        // screens and record a pending transition.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void shopLinksOpenTheirReactNativePages() {
        // Each row holds the link, the expected initialPage, a dotted path into initialProperties
        // and the expected value. The percent-encoded search rows check decoding: "c%2B%2B%20book"
        // must come back as "c++ book", so encoded plus signs stay plus signs and only %20 becomes
        // a space.
        String[][] cases = {
                // link, RN page, property path, value
                {"fromfactory://app.example/act_rn_summer?id=3", "Act", "params.id", "3"},
                {"fromfactory://app.example/cart?from=push", "Cart", "params.from", "push"},
                {"fromfactory://app.example/category?id=12", "ProductList", "categoryPageParams.id", "12"},
                {web + "product_list?categoryId=15", "ProductList", "categoryPageParams.id", "15"},
                {"fromfactory://app.example/message_center", "MessageCenter", "url", "fromfactory://app.example/message_center"},
                {web + "product/123?sku=a", "ProductDetail", "id", "123"},
                {"fromfactory://app.example/search?keyword=bag", "Search", "keyword", "bag"},
                {"fromfactory://app.example/search_result?keyword=bag", "ProductList", "searchPageParams.keyword", "bag"},
                {web + "product_list?q=red%20shoes", "ProductList", "searchPageParams.keyword", "red shoes"},
                {web + "product_list?q=c%2B%2B%20book", "ProductList", "searchPageParams.keyword", "c++ book"},
        };
        for (String[] c : cases) {
            // open returns true when a handler took the link; the link is the assertion message so
            // a failing row names itself.
            assertTrue(c[0], Router.open(host, c[0]));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(c[0], RNActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(c[0], c[1], started.getStringExtra("initialPage"));
            // For example, the path categoryPageParams.id reads the categoryPageParams bundle and
            // then its id key.
            assertEquals(c[0], c[3], property(started.getBundleExtra("initialProperties"), c[2]));
        }
    }

    @Test
    public void nativeRnLinkOpensThePageWithItsModalAndAnimationOptions() {
        // animType=fade is expected to become the base_fade enter animation pending on the host,
        // and id=8 to become a plain string property.
        assertTrue(Router.open(host, "fromfactory://app.example/native_rn?initialPage=Coupon&animType=fade&id=8"));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(RNActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Coupon", page.getStringExtra("initialPage"));
        assertEquals("8", page.getBundleExtra("initialProperties").getString("id"));
        assertEquals(R.anim.base_fade, shadowOf(host).getPendingTransitionEnterAnimationResourceId());

        // openType=modal switches the target to the transparent activity and sets its transparent
        // extra to true.
        assertTrue(Router.open(host, "fromfactory://app.example/native_rn?initialPage=Coupon&openType=modal"));
        Intent modal = shadowOf(app).getNextStartedActivity();
        assertEquals(RNTransparentActivity.class.getName(), modal.getComponent().getClassName());
        assertTrue(modal.getBooleanExtra("transparent", false));
    }

    @Test
    public void accountAndProductListLinksShowTheMainScreensTabs() {
        // Secure settings get an ANDROID_ID before MainActivity is built from the account intent.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        assertTrue(Router.open(host, web + "account"));
        Intent account = shadowOf(app).getNextStartedActivity();
        // Robolectric does not run the started intent by itself, so the test builds MainActivity
        // from it and idles the main looper so posted tab work is done before the check.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, account).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ClubMenuLinearLayout tabs = main.get().findViewById(R.id.main_tab_list);
        assertTrue(tabs.isTabSelected(MainTab.Account));

        // MainActivity is singleTask: a second link reaches the running screen as a new intent.
        assertTrue(Router.open(host, web + "product_list?utm=mail"));
        // The unknown query key utm is passed through as params.utm.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("mail", property(home.getBundleExtra("initialProperties"), "params.utm"));
        // newIntent delivers the second link to the same instance, so Home must replace Account as
        // the selected tab.
        main.newIntent(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.isTabSelected(MainTab.Home));
        assertFalse(tabs.isTabSelected(MainTab.Account));
    }

    @Test
    public void loginLinkOpensTheLoginScreenForResult() {
        // %2F in the redirect is expected to be decoded, giving "/cart". Login is started for
        // result from the host, so the host's shadow is read, not the application's.
        assertTrue(Router.open(host, web + "auth2/login?redirect=%2Fcart"));
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1900, login.requestCode);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("/cart", login.intent.getStringExtra("redirect"));
    }

    @Test
    public void phoneAndMessageLinksGoToTheSystem() {
        // Both schemes are expected as ACTION_VIEW with the link left unchanged as data.
        for (String link : new String[]{"tel:+15550100", "smsto:+15550100"}) {
            assertTrue(link, Router.open(host, link));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link, started.getDataString());
        }
    }

    @Test
    public void appIntentLinkSendsTheUserToTheMarket() {
        // An intent link naming this app's package is expected to become a market details view for
        // that package.
        assertTrue(Router.open(host, "intent://open#Intent;scheme=fromfactory;package=club.daltelio;end"));
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=club.daltelio", market.getDataString());
    }

    @Test
    public void udeskChatLinkOpensTheChat() {
        // Only the started class is checked; the order query is not.
        assertTrue(Router.open(host, "fromfactory://app.example/udesk_chat?order=5"));
        assertEquals(UdeskChatActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Reads "a.b" from nested bundles. */
    private static String property(Bundle props, String path) {
        // split takes a regex, hence the escaped dot. Every key but the last selects a nested
        // bundle, so a missing level gives null and fails on the next step. For "params.id" the
        // loop runs once.
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            props = props.getBundle(keys[i]);
        }
        return props.getString(keys[keys.length - 1]);
    }
}
