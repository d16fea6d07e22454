/*
 * Starts MainActivity against the backend fake and checks what its startup work and broadcast
 * receivers write: cookies for the device id, network type and device token, and the network value
 * kept by UserStatistics. Each test triggers one source (startup, a connectivity broadcast, a
 * local endpoint broadcast). It then either idles the main looper or polls with await until the
 * written value appears. setUp sets first-install state and a saved country before every activity
 * start.
 */
package club.daltelio.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.Supplier;

import club.daltelio.baselibrary.country.CountryHelper;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.statistic.user.UserStatistics;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.baselibrary.utils.DeviceInfoUtils;
import club.daltelio.host.Backend;

/** What the main screen's startup tasks and receivers keep up to date: the cookies and statistics dimensions. */
@RunWith(RobolectricTestRunner.class)
public class MainReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start();
        // First install is set to true so the first test can watch the startup tasks clear it.
        AppPrefs.getInstance().setFirstInstall(true);
        CountryHelper.saveCountry(new String[] {"India", "in"});
    }

    @Test
    public void startupTasksRunToTheEndOnTheirThread() {
        start();
        // The android_id cookie is written off the main thread, so await polls until the cookie
        // reads non-null and then compares it with the device's id.
        assertEquals(DeviceInfoUtils.getAndroidId(), await(() -> CookieHelper.getCookieValue("android_id")));
        // The supplier maps "still first install" to null, which keeps polling, and a cleared flag
        // to false, so FALSE here shows the task ran to its end.
        assertEquals(Boolean.FALSE, await(() -> AppPrefs.getInstance().isFirstInstall() ? null : false));
    }

    @Test
    public void aNetworkChangeUpdatesTheNetworkDimensionAndCookie() {
        // an installed app holds the normal permissions its manifest asks for
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        MainActivity main = start();
        // Gives the connectivity service of both the application and the activity the same Wi-Fi
        // state, so whichever context the receiver reads reports Wi-Fi.
        for (android.content.Context context : new android.content.Context[] {app, main}) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Application.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                    0, true, NetworkInfo.State.CONNECTED);
            // The type name is written directly so getTypeName returns "WIFI", which the app
            // stores as "Wifi".
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf(connectivity).setActiveNetworkInfo(wifi);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the queued broadcast delivery and anything it posts to the main thread
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wifi", CookieHelper.getCookieValue("network_type"));
        assertEquals("Wifi", UserStatistics.INSTANCE.getNetwork());
    }

    @Test
    public void aNewSnsEndpointReachesTheDeviceTokenCookie() {
        start();
        // what PushFirebaseMessagingService does once SNS has made the endpoint for a new token
        AppPrefs.getInstance().setFcmEndpointArn("arn:aws:sns:us-west-2:1:endpoint/GCM/SampleStore/7");
        // This update travels through LocalBroadcastManager rather than a system broadcast, and
        // its delivery is posted to the main looper, hence the idle that follows.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("club.factory.action.update_endpointarn"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("arn:aws:sns:us-west-2:1:endpoint/GCM/SampleStore/7", CookieHelper.getCookieValue("device_token"));
    }

    private MainActivity start() {
        // setup drives the activity through create, start and resume, so its startup tasks and
        // receivers are in place when this returns.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /**
     * Polls for up to 10 s. Each round idles the main looper, reads the supplier and sleeps 50 ms
     * so background threads can progress. It returns the first non-null value, or null on timeout,
     * which then fails the caller's equality check.
     */
    private static <T> T await(Supplier<T> value) {
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
