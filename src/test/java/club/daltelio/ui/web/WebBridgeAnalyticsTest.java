/*
 * Drives the page's analytics bridge calls and looks for their effects outside the page. Track
 * uploads are found by draining the requests the test server recorded, marketing events by the
 * call's answer code, and push events by querying the push SDK's own SQLite store.
 */
package club.daltelio.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.TimeUnit;

import club.daltelio.R;
import club.daltelio.host.Backend;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The page's analytics calls: its events and page-load timings reach the track server, marketing events are
 * logged, and push events are kept by the push SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeAnalyticsTest extends WebBridgePage {

    /** The upload to {@code path} that carries {@code text}, waiting up to 5 s for it. */
    private static String upload(String path, String text) throws InterruptedException {
        // Takes requests one at a time, each wait up to 5 s; requests to other paths or without
        // the text are consumed and skipped. Null comes back once 5 s pass with no new request.
        for (RecordedRequest request; (request = Backend.start().server().takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            String body = request.getBody().readUtf8();
            if (request.getPath().startsWith(path) && body.contains(text)) {
                return body;
            }
        }
        return null;
    }

    @Test
    public void pageEventsAndLoadTimesReachTheTrackServer() throws Exception {
        // Registers page id 301, the page the render timings and the 301.2 event belong to.
        web.call("register_pageid", "301");
        web.call("onRenderStart", null);
        web.call("show_loading", "true");
        // onRenderFinish hides the loading overlay that show_loading brought up.
        web.call("onRenderFinish", null);
        assertEquals(View.GONE, page.findViewById(R.id.ly_loading_progress).getVisibility());

        // flush is set, so the upload is expected now rather than after a batch builds up.
        web.call("report_event", "{\"mid\":\"301.2\",\"et\":\"click\",\"flush\":\"1\"}");
        String events = upload("/trace", "\"mid\":\"301.2\"");
        assertNotNull(events);
        // The same upload also carries a performance event with page_render_start_time, coming
        // from the render calls above.
        assertTrue(events, events.contains("\"et\":\"performance\"") && events.contains("page_render_start_time"));
    }

    @Test
    public void marketingEventIsLoggedAndOneWithoutNameRefused() {
        // An event with firebase and facebook names plus params is accepted with code 0.
        assertEquals(0, web.json("add_event", "{\"event\":{\"firebase\":\"add_to_cart\",\"facebook\":\"fb_mobile_add_to_cart\"},"
                + "\"params\":{\"price\":499,\"currency\":\"INR\"}}").get("code").getAsInt());
        // Without any event names, the call is refused with code 1.
        assertEquals(1, web.json("add_event", "{\"params\":{\"price\":499}}").get("code").getAsInt());
    }

    @Test
    public void pushEventIsKeptByThePushSdk() {
        web.call("track_event", "add_to_cart");
        // The push SDK's database helper is loaded by name, and its getInstance is called by
        // reflection with the page as context.
        SQLiteOpenHelper store = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.evdenor.manager.EvdeNorDatabaseHelper"), "getInstance", ClassParameter.from(Context.class, page));
        try (Cursor names = store.getReadableDatabase().rawQuery("SELECT eventName FROM events WHERE eventName = ?", new String[]{"add_to_cart"})) {
            // One row named add_to_cart: the event was stored exactly once.
            assertEquals(1, names.getCount());
        }
    }
}
