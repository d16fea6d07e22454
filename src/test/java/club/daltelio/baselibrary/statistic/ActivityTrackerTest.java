/*
 * Runs MainActivity through Robolectric's lifecycle and checks two tracker effects seen at the
 * test backend. Leaving the screen yields a page time event, and coming back from the background
 * starts a new statistics session. Trace events sent before and after the background trip are told
 * apart by their info text and must carry different tid values.
 */
package club.daltelio.baselibrary.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.BaseArea;
import club.daltelio.baselibrary.country.CountryHelper;
import club.daltelio.baselibrary.statistic.user.EventTracker;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.ui.main.MainActivity;

/** ActivityTracker: a page's time on screen when it leaves, and a new statistics session after the background. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    private BaseArea area;

    @Before
    public void setUp() {
        area = Backend.start().area(BaseArea.class);
        // Marks the app as not newly installed and saves a country before any activity starts.
        AppPrefs.getInstance().setFirstInstall(false);
        CountryHelper.saveCountry(new String[] {"India", "in"});
        // A batch size of 1 sends each trace event on its own, so the before and after events go
        // up without waiting for others; tearDown restores 20.
        StatEventManager.setMaxBatchSize(1);
    }

    @After
    public void tearDown() {
        StatEventManager.setMaxBatchSize(20);
    }

    @Test
    public void aPageLeavingTheScreenReportsItsTimeAndTheNextForegroundIsANewSession() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        EventTracker.trackAppSecurity("before");
        // pause then stop takes the page off screen, which produces the time event; the flush
        // pushes the native queue to the backend.
        main.pause().stop();
        NativeStatQueue.INSTANCE.flush();
        JsonObject time = await("time", "main");
        assertEquals("page", time.get("ot").getAsString());
        assertTrue(time.get("dur").getAsLong() >= 0);

        // restart then resume brings the app back to the foreground, so the later event belongs to
        // the new session.
        main.restart().resume();
        EventTracker.trackAppSecurity("after");
        assertNotEquals(trace("before").get("tid"), trace("after").get("tid"));
    }

    /**
     * Polls the backend's native events for up to ten seconds, idling the main looper on each
     * pass, and matches on event type et and page o. The sleep sits in the loop's update step, so
     * the first check is immediate.
     */
    private JsonObject await(String type, String page) throws InterruptedException {
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JsonObject event : area.nativeEvents()) {
                if (type.equals(event.get("et").getAsString()) && page.equals(event.get("o").getAsString())) {
                    return event;
                }
            }
        }
        throw new AssertionError("no " + type + " event of " + page);
    }

    /**
     * Searches every trace batch for an event whose JSON text contains info; unlike await, it does
     * not idle the main looper.
     */
    private JsonObject trace(String info) throws InterruptedException {
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; Thread.sleep(50)) {
            for (List<JsonObject> batch : area.traceBatches()) {
                for (JsonObject event : batch) {
                    if (event.toString().contains(info)) {
                        return event;
                    }
                }
            }
        }
        throw new AssertionError("no trace event with " + info);
    }
}
