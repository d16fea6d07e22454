/*
 * Opens links produced by the app's own builders through Router.open from a plain host activity.
 * It then checks, through Robolectric's record of started activities, which screen each link
 * launched. One table-driven test covers the DeepLinks builders, one reopens a page from its
 * getDeepLink value, and one drives the debug panel's React Native field and button. Every test
 * reads getNextStartedActivity, which hands back started intents one at a time in launch order.
 */
package club.daltelio.baselibrary.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import club.daltelio.R;
import club.daltelio.baselibrary.view.BaseActivity;
import club.daltelio.host.Backend;
import club.daltelio.reactnative.RNActivity;
import club.daltelio.ui.album.AlbumActivity;
import club.daltelio.ui.debug.DebugPanelActivity;
import club.daltelio.ui.login.LoginActivity;
import club.daltelio.ui.main.MainActivity;
import club.daltelio.ui.sns.avatar.CropImageActivity;
import club.daltelio.ui.sns.index.SnsDetailActivity;
import club.daltelio.ui.sns.index.SnsListActivity;
import club.daltelio.ui.sns.index.discover.similar.SimilarPhotosActivity;
import club.daltelio.ui.sns.index.discover.similar.SimilarVideosActivity;
import club.daltelio.ui.sns.profile.EditIntroduceActivity;
import club.daltelio.ui.sns.profile.SnsUserCenterActivity;
import club.daltelio.ui.sns.publish.PublishActivity;
import club.daltelio.ui.sns.review.ReviewActivity;
import club.daltelio.ui.video.SelectVideoActivity;

/**
 * The links the app builds for itself (DeepLinks, a page's own deep link, the debug panel's RN page link)
 * are accepted by the router and reach their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {

    /**
     * The application whose shadow records the intents that activities start.
     */
    private Application app;
    private Activity host;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // A bare Activity, fully set up, is the launching context passed to Router.open.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void builtLinksReachTheirScreens() {
        DeepLinks links = DeepLinks.INSTANCE;
        // Each row pairs a built link with the activity class it must start. Both user-center
        // builders lead to SnsUserCenterActivity, and the search link leads to RNActivity.
        Object[][] cases = {
                {DeepLinks.snsTabUrl("popular", true), SnsListActivity.class},
                {links.albumUrl(3, 640), AlbumActivity.class},
                {links.cropImageUrl("file:///a.jpg"), CropImageActivity.class},
                {links.publishUrl("tab"), PublishActivity.class},
                {links.snsUserCenterUrl(1), SnsUserCenterActivity.class},
                {links.userCenterUrl(1), SnsUserCenterActivity.class},
                {links.snsReviewUrl(1, 2), ReviewActivity.class},
                {links.snsDetailUrl(1), SnsDetailActivity.class},
                {links.similarPhotosUrl(1), SimilarPhotosActivity.class},
                {links.similarVideosUrl(1), SimilarVideosActivity.class},
                {links.selectVideoUrl(), SelectVideoActivity.class},
                {links.editIntroduceUrl("hi"), EditIntroduceActivity.class},
                {links.mainUrl(), MainActivity.class},
                {links.searchUrl("bag", "bags"), RNActivity.class},
                {links.loginUrl(), LoginActivity.class},
        };
        // Each open must return true and is expected to start one activity, since the next started
        // intent is taken right after it. The link is the assertion message, so a failure names
        // its row.
        for (Object[] c : cases) {
            assertTrue((String) c[0], Router.open(host, (String) c[0]));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aPagesOwnDeepLinkReopensIt() {
        // Built but not set up: getDeepLink is read before any lifecycle call.
        BaseActivity page = Robolectric.buildActivity(SnsListActivity.class).get();
        assertTrue(page.getDeepLink(), Router.open(host, page.getDeepLink()));
        assertEquals(SnsListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugPanelOpensTheReactNativePageItNames() {
        // Setup plus an idle main looper runs the panel's posted startup work. Clearing the record
        // afterwards leaves only the intent the click starts.
        DebugPanelActivity panel = Robolectric.buildActivity(DebugPanelActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        ((EditText) panel.findViewById(R.id.et_bridge)).setText("Cart");
        panel.findViewById(R.id.layout_rn_bridge).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RNActivity.class.getName(), started.getComponent().getClassName());
        // The text typed into the bridge field travels as the initialPage extra.
        assertEquals("Cart", started.getStringExtra("initialPage"));
    }
}
