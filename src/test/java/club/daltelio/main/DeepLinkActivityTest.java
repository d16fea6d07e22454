/*
 * Checks that DeepLinkActivity turns an outside VIEW link and a push notification's tap into the
 * matching screen. The first test resolves the intent through the manifest and then checks the
 * activity that was started and its extras. The second test shows a notification through
 * PushNotifier, takes the intent saved in its PendingIntent, and feeds that intent to
 * DeepLinkActivity.
 */
package club.daltelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import club.daltelio.host.Backend;
import club.daltelio.push.PushNotifier;
import club.daltelio.push.model.NotificationInfo;
import club.daltelio.ui.sns.index.SnsDetailActivity;
import club.daltelio.ui.sns.profile.SnsUserCenterActivity;

/**
 * DeepLinkActivity is where links from outside the app (a VIEW intent that the manifest's filter lets in)
 * and taps on push notifications arrive; it opens the link and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // Points the app's hosts at the backend before any activity can send a request.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void linkFromOutsideOpensItsScreen() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("fromfactory://app.shop.example/sns_detail?note_id=5"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest's intent filters resolve this intent; exactly one activity has to match, so
        // any other filter for this scheme and host fails the test here.
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, targets.size());
        assertEquals(DeepLinkActivity.class.getName(), targets.get(0).activityInfo.name);

        Activity entry = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        // The activity DeepLinkActivity started from the link's path and query: sns_detail gives
        // SnsDetailActivity, and note_id is passed on as the string "5".
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SnsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5", started.getStringExtra("note_id"));
        // Finishing is checked after setup, so the activity must close itself within create, start
        // and resume.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void notificationTapOpensItsLink() {
        NotificationInfo info = new NotificationInfo();
        info.setTitle("New follower");
        info.setPushUrl("fromfactory://app.shop.example/sns_user_center?uid=3");
        // The notification is read right after this call, so show has to post it on the calling
        // thread.
        PushNotifier.INSTANCE.show(app, info);

        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The intent saved in the PendingIntent, which is what a tap would send.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DeepLinkActivity.class.getName(), tap.getComponent().getClassName());

        Robolectric.buildActivity(DeepLinkActivity.class, tap).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SnsUserCenterActivity.class.getName(), started.getComponent().getClassName());
        // Here uid arrives as a long, 3, while note_id in the other test stays a string.
        assertEquals(3L, started.getLongExtra("uid", 0));
    }
}
