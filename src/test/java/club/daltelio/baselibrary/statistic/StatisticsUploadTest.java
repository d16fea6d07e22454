/*
 * Checks how statistics reach the test backend: StatEventManager batches trace events, page views
 * go through NativeStatQueue, and failed uploads are retried. Each test sets the batch size or
 * takes the backend down with setDown, then triggers events through EventTracker or PageTracker.
 * It then polls the backend's trace batches, native events or raw requests. setUp empties leftover
 * requests and nulls the cached fields of UserStatistics; tearDown puts the batch size back to 20
 * for later tests.
 */
package club.daltelio.baselibrary.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.BaseArea;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.statistic.user.EventTracker;
import club.daltelio.baselibrary.statistic.user.PageTracker;
import club.daltelio.baselibrary.statistic.user.UserStatistics;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private BaseArea area;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        area = backend.area(BaseArea.class);
        while (backend.server().takeRequest(0, TimeUnit.MILLISECONDS) != null) {
            // requests of earlier tests
        }
        // UserStatistics keeps what it read for the life of the process: start each test as a new process would
        for (String name : new String[]{"uid", "gaId", "androidId", "network", "gender", "countryCode"}) {
            // The fields are static, hence the null target passed to set.
            Field field = UserStatistics.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void tearDown() {
        StatEventManager.setMaxBatchSize(20);
    }

    @Test
    public void eventsGoUpTogetherOnceTheBatchIsFull() throws Exception {
        // Flushing first clears events left by earlier tests, so the two below fill the batch of
        // two on their own.
        StatEventManager.INSTANCE.flush();
        StatEventManager.setMaxBatchSize(2);

        EventTracker.trackBuild();
        EventTracker.trackAppSecurity("rooted");
        List<JsonObject> batch = awaitTraceBatchWith("rooted");

        // One batch holds both events in tracking order and shares one tid; ts is stamped on each
        // event.
        assertEquals(2, batch.size());
        assertEquals("build", batch.get(0).get("et").getAsString());
        assertEquals("app_security", batch.get(1).get("et").getAsString());
        assertEquals(batch.get(0).get("tid"), batch.get(1).get("tid"));
        assertTrue(batch.get(1).get("ts").getAsLong() > 0);
    }

    @Test
    public void aFailedUploadIsKeptAndSentWithTheNextOne() throws Exception {
        StatEventManager.setMaxBatchSize(1);
        area.setDown(true);

        // With a batch of one, this upload is tried at once and fails; the event is then saved in
        // AppPrefs, which the wait watches.
        EventTracker.trackAppSecurity("first");
        await(() -> AppPrefs.getInstance().getEvents().contains("first"));
        area.setDown(false);
        EventTracker.trackAppSecurity("second");
        List<JsonObject> batch = awaitTraceBatchWith("second");

        // The kept first event rides in the same batch as second, and the saved store is left
        // empty.
        assertNotNull(find(batch, "first"));
        assertEquals("", AppPrefs.getInstance().getEvents());
    }

    @Test
    public void pageViewsGoUpWithTheUsersDimensionsWhenTheStatServiceEnds() throws Exception {
        CookieHelper.setCookie("r_uid", "42");
        CookieHelper.setCookie("_ga", "GA1.2.111.222");
        CookieHelper.setCookie("android_id", "device-1");
        CookieHelper.setCookie("country_code", "sa");

        PageTracker.INSTANCE.trackPageView(context, "base_dimensions");
        // Destroying the service is the step that sends the queued page view.
        Robolectric.buildService(StatService.class).create().destroy();
        await(() -> nativeEvent("base_dimensions") != null);

        JsonObject event = nativeEvent("base_dimensions");
        assertEquals("impression", event.get("et").getAsString());
        assertEquals("42", event.get("uid").getAsString());
        assertEquals("111.222", event.get("cid").getAsString());
        assertEquals("device-1", event.get("did").getAsString());
        assertEquals("sa", event.get("cc").getAsString());
        assertEquals("M", event.get("g").getAsString());
    }

    @Test
    public void aFailedFlushPutsThePageViewsBackInTheQueue() throws Exception {
        area.setDown(true);
        PageTracker.INSTANCE.trackPageView(context, "base_retry");

        NativeStatQueue.INSTANCE.flush();
        // Consumes the refused upload from the request queue, so the next wait only sees later
        // uploads.
        awaitRequest("/native");
        // nothing new was queued: a second upload can only carry the refused page view
        await(() -> {
            NativeStatQueue.INSTANCE.flush();
            return receivedRequest("/native");
        });
        // Once the backend is back up, it must receive the page view that stayed queued through at
        // least two refusals.
        area.setDown(false);
        await(() -> {
            NativeStatQueue.INSTANCE.flush();
            return nativeEvent("base_retry") != null;
        });
    }

    /**
     * Takes requests until one has the given path, waiting up to ten seconds for each; other
     * requests are discarded.
     */
    private void awaitRequest(String path) throws InterruptedException {
        for (RecordedRequest request; (request = backend.server().takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if (request.getRequestUrl().encodedPath().equals(path)) {
                return;
            }
        }
        throw new AssertionError("the backend got no request to " + path);
    }

    /**
     * Non-blocking: drains whatever is already queued and reports whether any request went to
     * path. The checked interrupt is wrapped because this runs inside a BooleanSupplier.
     */
    private boolean receivedRequest(String path) {
        try {
            for (RecordedRequest request; (request = backend.server().takeRequest(0, TimeUnit.SECONDS)) != null; ) {
                if (request.getRequestUrl().encodedPath().equals(path)) {
                    return true;
                }
            }
            return false;
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the first native event whose page field o equals page, or null.
     */
    private JsonObject nativeEvent(String page) {
        for (JsonObject event : area.nativeEvents()) {
            if (page.equals(event.get("o").getAsString())) {
                return event;
            }
        }
        return null;
    }

    /**
     * Waits until some trace batch has an event with this info, then returns the first such batch.
     */
    private List<JsonObject> awaitTraceBatchWith(String info) throws InterruptedException {
        await(() -> area.traceBatches().stream().anyMatch(batch -> find(batch, info) != null));
        return area.traceBatches().stream().filter(batch -> find(batch, info) != null).findFirst().get();
    }

    /**
     * Matches only an info field that is a JSON primitive with equal text; events without info are
     * skipped.
     */
    private static JsonObject find(List<JsonObject> batch, String info) {
        for (JsonObject event : batch) {
            JsonElement value = event.get("info");
            if (value != null && value.isJsonPrimitive() && info.equals(value.getAsString())) {
                return event;
            }
        }
        return null;
    }

    /**
     * Polls for up to ten seconds, idling the main looper between checks so main-thread work can
     * advance.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
