package club.daltelio.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import club.daltelio.host.Backend;
import club.daltelio.reactnative.RNActivity;
import club.daltelio.ui.main.MainActivity;
import club.daltelio.ui.sns.profile.SnsUserCenterActivity;
import club.daltelio.ui.web.CommonWebPageActivity;

/**
 * UriRouter.openUrl, the app's general link opener: app links go through the router, other web links to
 * the web page, and what is left becomes the intent its buildIntent makes of it.
 */
@RunWith(RobolectricTestRunner.class)
public class UriRouterOpenUrlTest {

    private Application app;
    private Activity host;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void appLinkOpensItsScreenThroughTheRouter() {
        UriRouter.openUrl(host, "/sns_user_center?uid=8");
        Intent started = next();
        assertEquals(SnsUserCenterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(8L, started.getLongExtra("uid", 0));
    }

    @Test
    public void otherWebLinkOpensTheWebPage() {
        UriRouter.openUrl(host, "https://www.other.example/help?a=1");
        Intent started = next();
        assertEquals(CommonWebPageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.other.example/help?a=1", started.getStringExtra("url"));
    }

    @Test
    public void unroutedLinksBecomeTheIntentsBuildIntentMakes() {
        // open_type=1: the web page at the link's own site.
        UriRouter.openUrl(host, "fromfactory://app.shop.example/coupon?open_type=1");
        Intent web = next();
        assertEquals(CommonWebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.shop.example/coupon?open_type=1", web.getStringExtra("url"));
        // The deep-link marker in a link without a query.
        UriRouter.openUrl(host, "fromfactory://app.shop.example/deeplinking/coupon");
        assertEquals(CommonWebPageActivity.class.getName(), next().getComponent().getClassName());

        // A product list on the app's host is offered to the interceptors again: here the search result.
        UriRouter.openUrl(host, "fromfactory://product_list?q=shoes");
        Intent search = next();
        assertEquals(RNActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("shoes", search.getBundleExtra("initialProperties").getBundle("searchPageParams").getString("keyword"));

        // No scheme: the main screen gets it as a url suffix.
        UriRouter.openUrl(host, "product_list?categoryId=3");
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("product_list?categoryId=3", main.getStringExtra("url_suffix"));
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }
}
