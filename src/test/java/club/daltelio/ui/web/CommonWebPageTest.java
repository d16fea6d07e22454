/*
 * Builds CommonWebPageActivity with a url extra through the shared open helper. Using the WebView
 * shadow and a WebPage wrapper, it checks what the page loads, how it routes links, and how the
 * page URL's query turns on pull-to-refresh and hides the title bar. open idles WebPage and clears
 * the launches made during startup, so each test sees only the launches its own calls cause.
 */
package club.daltelio.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import club.daltelio.R;
import club.daltelio.host.Backend;
import club.daltelio.ui.sns.profile.SnsUserCenterActivity;

/**
 * CommonWebPageActivity shows a web page in the FFWebView that WebViewController sets up; links in the page
 * that belong to the app go to the router; the page's link asks for pull-to-refresh and full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonWebPageTest {

    /**
     * A page on the app's own shop host, the starting page of every test here.
     */
    static final String CART = "https://app.shop.example/cart";

    private Application app;

    @Before
    public void setUp() {
        // The test backend is started before any page is built.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Static and package-visible so the other web tests in this package can open a page the same
     * way.
     */
    static CommonWebPageActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebPageActivity.class).putExtra("url", url);
        CommonWebPageActivity page = Robolectric.buildActivity(CommonWebPageActivity.class, intent).setup().get();
        // Lets the page's queued work finish before the tests inspect it.
        WebPage.idle();
        // Without this, getNextStartedActivity in a test could return something the activity
        // launched while starting.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return page;
    }

    @Test
    public void opensThePageInItsWebView() {
        CommonWebPageActivity page = open(CART);
        FFWebView view = (FFWebView) page.getWebView();
        // The WebView shadow records loadUrl instead of fetching, so the last loaded URL is the
        // url extra unchanged.
        assertEquals(CART, shadowOf(view).getLastLoadedUrl());
        // The WebView sits inside ly_webview, which the third test shows is the
        // SwipeRefreshLayout.
        assertSame(page.findViewById(R.id.ly_webview), view.getParent());
        assertTrue(shadowOf(view).getWebViewClient() instanceof FFWebViewClient);

        View loading = page.findViewById(R.id.ly_loading_progress);
        // onPageStarted shows the loading overlay.
        shadowOf(view).getWebViewClient().onPageStarted(view, CART, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Loading through WebPage is expected to end with the overlay hidden again.
        new WebPage(view).load(CART);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void appLinkInThePageGoesToTheRouter() {
        WebPage web = new WebPage(open(CART).getWebView()).load(CART);
        // follow returns true when the app takes the link away from the WebView; an app-scheme
        // link starts the routed activity.
        assertTrue(web.follow("fromfactory://app.shop.example/sns_user_center?uid=8"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SnsUserCenterActivity.class.getName(), started.getComponent().getClassName());
        // uid=8 from the query arrives as the long extra 8, not as a string.
        assertEquals(8L, started.getLongExtra("uid", 0));

        // A link to another site stays in the page.
        assertFalse(web.follow("https://www.other.example/help"));
        // Null: nothing was launched for the outside link.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pullToRefreshAndFullScreenFollowThePageLink() {
        CommonWebPageActivity page = open(CART);
        FFWebView view = (FFWebView) page.getWebView();
        WebPage web = new WebPage(view).load(CART);
        SwipeRefreshLayout refresh = page.findViewById(R.id.ly_webview);
        View title = page.findViewById(R.id.ctl_title);
        // A plain cart URL has neither flag, so refresh is off and the title shows.
        assertFalse(refresh.isEnabled());
        assertEquals(View.VISIBLE, title.getVisibility());

        // pullrefresh=1 and fullscreen=1 are the flags read from the page's URL.
        String coupon = "https://app.shop.example/coupon?pullrefresh=1&fullscreen=1";
        // A same-site link isn't taken over; follow returns false and the WebView loads it itself.
        assertFalse(web.follow(coupon));
        web.load(coupon);
        assertTrue(refresh.isEnabled());
        assertEquals(View.GONE, title.getVisibility());

        // Pulling the page down loads it again.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(refresh, "mListener");
        pull.onRefresh();
        // The reload uses the page's current URL, the coupon one.
        assertEquals(coupon, shadowOf(view).getLastLoadedUrl());
    }
}
