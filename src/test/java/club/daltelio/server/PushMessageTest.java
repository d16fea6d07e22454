/*
 * Feeds data maps to PushFirebaseMessagingService.onMessageReceived as a Firebase RemoteMessage,
 * then checks what the NotificationManager shadow holds and which trace events the fake backend's
 * BaseArea received. Posting can wait on image loads, so awaitShown polls the main looper against
 * a ten second deadline instead of checking once. Duplicate filtering depends on the msg ids
 * stored in AppPrefs, and the day-window test edits that store directly.
 */
package club.daltelio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BaseArea;
import backend.BackendServer;
import backend.PushArea;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.main.DeepLinkActivity;

/** A push from Firebase reaches PushHandler and PushNotifier: shown once per msg_id a day, once its images are loaded or failed. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static final String LINK = "fromfactory://app.shop.example/sns_detail?note_id=5";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private PushArea push;

    @Before
    public void setUp() {
        backend = Backend.start();
        push = backend.area(PushArea.class);
    }

    @Test
    public void aPushIsShownAndItsTapOpensTheLinkThroughDeepLinkActivity() {
        // The base data gives msg_id, push_id p1, a title, the alert text and the jumpto link.
        receive(push("m1", "Sale"));

        // The alert text is expected as the big text. The tap intent goes to DeepLinkActivity with
        // the link as its data and the push_id as an extra.
        Notification shown = awaitShown("Sale");
        assertEquals("Half price", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DeepLinkActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(LINK, tap.getDataString());
        assertEquals("p1", tap.getStringExtra("push_id"));
        // The arrival event is uploaded off the main thread, so awaitTrace polls for it.
        assertTrue(awaitTrace("push_arrive").get("pushid").getAsString().equals("p1"));
    }

    @Test
    public void aPushWhoseImagesCantBeHadIsShownOnceBothLoadsEnd() {
        Map<String, String> data = push("m3", "No images");
        // Both image urls point at the fake backend. The notification must still appear, with the
        // alert as its text, once both loads have ended.
        data.put("large_icon_url", Backend.url() + "push/images/missing-icon.png");
        data.put("image_url", Backend.url() + "push/images/missing-picture.png");
        receive(data);
        assertEquals("Half price", awaitShown("No images").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theSameMsgIdIsShownOnceWithinADay() throws Exception {
        receive(push("m1", "first"));
        receive(push("m1", "second"));
        // The second push with the same msg_id falls inside the window and is dropped, so only
        // "first" is posted.
        assertEquals("[first]", titles().toString());

        JSONArray ids = new JSONArray(AppPrefs.getInstance().getPushMsgIds());
        // The stored ids are a JSON array of objects with a time field; moving the first entry
        // back 86400000 ms, one day, puts m1 outside its window so "third" is shown.
        ids.getJSONObject(0).put("time", System.currentTimeMillis() - 86400000L);
        AppPrefs.getInstance().setPushMsgId(ids.toString());
        receive(push("m1", "third"));
        List<String> titles = titles();
        // Only the last title is checked because the earlier notification can still be listed.
        assertEquals("third", titles.get(titles.size() - 1));
    }

    @Test
    public void aPushWithoutALinkIsNotShown() {
        Map<String, String> data = push("m2", "No link");
        data.remove("jumpto");
        receive(data);
        // Without jumpto nothing is posted at all.
        assertEquals(0, titles().size());
    }

    private static Map<String, String> push(String msgId, String title) {
        Map<String, String> data = new HashMap<>();
        data.put("msg_id", msgId);
        data.put("push_id", "p1");
        data.put("title", title);
        data.put("alert", "Half price");
        data.put("jumpto", LINK);
        return data;
    }

    private void receive(Map<String, String> data) {
        // A fresh service is set up for each message, and onMessageReceived is called directly.
        // The main looper is then idled so work it posted runs.
        PushFirebaseMessagingService service = Robolectric.setupService(PushFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> titles() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            titles.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        return titles;
    }

    /** The notification with that title, once posted (the images load first). */
    private Notification awaitShown(String title) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Each round advances the main looper by 50 ms of virtual time and scans the
        // notifications. It then sleeps 50 ms of real time so background image loads can progress,
        // and throws after ten seconds.
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                if (title.equals(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
                    return notification;
                }
            }
            sleep();
        }
        throw new AssertionError("not shown: " + title);
    }

    private JsonObject awaitTrace(String type) {
        // The sleep sits in the update clause, so the batches are scanned first. An event matches
        // when its "et" field equals the type.
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; sleep()) {
            for (List<JsonObject> batch : backend.area(BaseArea.class).traceBatches()) {
                for (JsonObject event : batch) {
                    if (type.equals(event.get("et").getAsString())) {
                        return event;
                    }
                }
            }
        }
        throw new AssertionError("no " + type + " event uploaded");
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked so the waiting test fails instead of carrying on.
            throw new IllegalStateException(e);
        }
    }
}
