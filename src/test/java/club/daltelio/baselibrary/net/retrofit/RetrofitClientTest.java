/*
 * Checks what the Retrofit client actually puts on the wire by inspecting the requests the test
 * backend records. Each test sets cookies or backend flags and triggers real app code, either the
 * install uploader or logout. It waits for that code with await, then pulls the matching request
 * with request. setUp first empties the backend's request queue, so a test never reads requests
 * left by an earlier one.
 */
package club.daltelio.baselibrary.net.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.BaseArea;
import club.daltelio.baselibrary.install.AppInstallUploader;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.host.Backend;
import club.daltelio.rn.modules.LogoutHelper;
import club.daltelio.rn.modules.PromiseCallback;
import club.daltelio.ui.login.LoginQueries;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

    private BackendServer backend;
    private BaseArea area;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        area = backend.area(BaseArea.class);
        // takeRequest with a zero wait returns null as soon as the queue is empty, which ends the
        // drain.
        while (backend.server().takeRequest(0, TimeUnit.MILLISECONDS) != null) {
            // requests of earlier tests
        }
    }

    @Test
    public void theInstalledAppsGoUpWithTheUsersCookiesAndHeaders() throws Exception {
        // These cookies feed the headers asserted below: the Authorization value, and the
        // device_id and country_code inside Client-Basic.
        CookieHelper.setCookie("jwt", "token-1");
        CookieHelper.setCookie("android_id", "device-1");
        CookieHelper.setCookie("country_code", "in");
        area.setAppInstall(true);

        new AppInstallUploader().start();
        // installReports fills only once the upload has reached the backend, so the recorded
        // request is ready to be taken.
        await(() -> !area.installReports().isEmpty());

        assertTrue(area.installReports().get(0).contains(RuntimeEnvironment.getApplication().getPackageName()));
        RecordedRequest upload = request("/install/apps");
        assertEquals("token-1", upload.getHeader("Authorization"));
        assertTrue(upload.getHeader("Cookie").contains("jwt=token-1"));
        // Client-Basic carries a JSON object; from_site is a fixed value, not taken from any
        // cookie set here.
        JSONObject clientBasic = new JSONObject(upload.getHeader("Client-Basic"));
        assertEquals("device-1", clientBasic.getString("device_id"));
        assertEquals("in", clientBasic.getString("country_code"));
        assertEquals("app_site", clientBasic.getString("from_site"));
    }

    @Test
    public void theNodeApiPostsTheQueryUnderItsPrefixWithoutTheTrailingSlash() throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        // Either outcome ends the wait; only the request the backend received is checked.
        LogoutHelper.INSTANCE.logout2(new PromiseCallback() {
            @Override
            public void onSuccess(Object result) {
                answered.set(true);
            }

            @Override
            public void onError(String code, String message) {
                answered.set(true);
            }
        });
        await(answered::get);

        RecordedRequest logout = request("/node-api/v1/app");
        JSONObject body = new JSONObject(logout.getBody().readUtf8());
        // The query is the logout query wrapped as {users ...}, posted to the exact path with no
        // trailing slash.
        assertEquals("{users " + LoginQueries.INSTANCE.buildLogoutQuery() + "}", body.getString("query"));
    }

    @Test
    public void aPaddedJwtGoesOutWholeAsTheAuthorization() throws Exception {
        // A value ending in padding characters must pass through unchanged, padding included.
        CookieHelper.setCookie("jwt", "dG9rZW4tMQ==");
        area.setAppInstall(true);

        new AppInstallUploader().start();
        await(() -> !area.installReports().isEmpty());

        assertEquals("dG9rZW4tMQ==", request("/install/apps").getHeader("Authorization"));
    }

    /**
     * Takes recorded requests in arrival order, waiting up to five seconds for each, and returns
     * the first one with the given path. Requests to other paths are consumed and lost. Fails once
     * a wait ends with nothing.
     */
    private RecordedRequest request(String path) throws InterruptedException {
        for (RecordedRequest request; (request = backend.server().takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (request.getRequestUrl().encodedPath().equals(path)) {
                return request;
            }
        }
        throw new AssertionError("the backend got no request to " + path);
    }

    /**
     * Polls condition for up to ten seconds, running queued main-looper tasks between checks so
     * callbacks posted to the main thread can change it. It is package-private and static so
     * ResponseCachingTest reuses it.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
