package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.PushArea;
import backend.WebArea;
import club.daltelio.baselibrary.country.CountryHelper;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.baselibrary.utils.DeviceInfoUtils;
import club.daltelio.host.Backend;
import club.daltelio.ui.main.MainActivity;

/** The push SDK as MainActivity sets it up: app opens tracked and uploaded, launch engagements, in-app message fetches,
 * registration, crash reports, email conversions. */
@RunWith(RobolectricTestRunner.class)
public class PushSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PushArea push;

    @Before
    public void setUp() {
        push = Backend.start().area(PushArea.class);
        AppPrefs.getInstance().setFirstInstall(false);
        CountryHelper.saveCountry(new String[] {"India", "in"});
    }

    @Test
    public void anAppOpenIsUploadedAsAnEventOfThisDevice() {
        start(new Intent(app, MainActivity.class));
        await(() -> opens() >= 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(push.events.toString(), 1, opens());
        JsonObject open = push.events.get(0);
        assertEquals(DeviceContextProvider.INSTANCE.getUUID(), open.get("client_id").getAsString());
        assertTrue(open.get("timestamp").getAsString().length() > 0);
    }

    @Test
    public void anUploadTheServerFailsIsKeptForAnotherTry() {
        push.eventsDown = true;
        start(new Intent(app, MainActivity.class));
        // the failed answer has been handled once the stored batch counts a try
        await(() -> {
            PIOBatch stored = EventManager.INSTANCE.getCurrentBatch();
            return stored != null && stored.getRetryCount() == 1;
        });
        assertTrue(EventManager.INSTANCE.isEventAvailableForSync());
    }

    @Test
    public void anOpenFromAnSdkNotificationIsALaunchEngagementOnce() {
        ActivityController<MainActivity> main = start(new Intent(app, MainActivity.class).putExtra("ei", "eng-7"));
        await(() -> push.engagements.size() == 1);
        Map<String, String> launch = push.engagements.get(0);
        assertEquals("eng-7", launch.get("ei"));
        assertEquals("launch", launch.get("m"));
        assertEquals(0, opens());

        main.pause().stop();
        main.getIntent().removeExtra("ei");
        main.restart().resume();
        await(() -> opens() == 1);
        assertEquals(1, push.engagements.size());
    }

    @Test
    public void inAppMessagesAreFetchedForThisDeviceAndUserWhenTheAppOpens() {
        ActivityController<MainActivity> main = start(new Intent(app, MainActivity.class));
        await(() -> EvdeNorManager.getInstance(app).isRegistrationEnabled());
        // the app has the answer to its first upload (and has dropped the sent events) before it closes
        await(() -> opens() == 1 && !EventManager.INSTANCE.isEventAvailableForSync());
        int before = push.inAppFetches.size();

        main.pause().stop().restart().resume();
        await(() -> opens() == 2);
        assertEquals(before + 1, push.inAppFetches.size());
        assertEquals(DeviceContextProvider.INSTANCE.getUUID(), push.inAppFetches.get(before).get("di"));
        assertEquals(DeviceInfoUtils.getAndroidId(), push.inAppFetches.get(before).get("usr"));
    }

    @Test
    public void anInAppMessageWithoutAnEventTypeLeavesTheOthersOfItsFetchShown() {
        WebArea web = Backend.start().area(WebArea.class);
        web.putAsset("/iam/survey.html", "<p>How was your order?</p>".getBytes());
        web.putAsset("/iam/welcome.html", "<p>Welcome back</p>".getBytes());
        String showIam = "pio-API_KEY_PLACEHOLDER://show_iam?url=" + Backend.url();
        push.addEventAction(DeviceInfoUtils.getAndroidId(), "m-1", null, showIam + "iam/survey.html");
        push.addEventAction(DeviceInfoUtils.getAndroidId(), "m-2", "$ExplicitAppOpen", showIam + "iam/welcome.html");
        ActivityController<MainActivity> main = start(new Intent(app, MainActivity.class));
        await(() -> EvdeNorManager.getInstance(app).isRegistrationEnabled());

        // an open with fetching enabled fetches the messages; the app-open one's page is loaded, and the other's too
        main.pause().stop().restart().resume();
        await(() -> web.fetchedAssets.contains("/iam/welcome.html") && web.fetchedAssets.contains("/iam/survey.html"));
        // nothing is stored for the message without a type, so the registration after it reads its categories
        RegistrationManager.INSTANCE.scheduleEvdeNorRegistration();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    @Test
    public void aDeviceTokenIsRegisteredWithTheKeysOfTheConfigAsset() {
        start(new Intent(app, MainActivity.class));
        await(() -> EvdeNorManager.getInstance(app).isRegistrationEnabled());
        // what the registration service does with the token it gets
        DeviceContextProvider.INSTANCE.setDeviceToken("token-1");
        RegistrationManager.INSTANCE.scheduleEvdeNorRegistration();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        String device = DeviceContextProvider.INSTANCE.getUUID();
        await(() -> push.devices.containsKey(device));
        assertEquals("token-1", push.devices.get(device).get("dt"));
        assertEquals("API_KEY_PLACEHOLDER", push.devices.get(device).get("ak"));
        assertEquals("ACCOUNT_TOKEN_PLACEHOLDER", push.devices.get(device).get("at"));
    }

    @Test
    public void aStoredCrashTraceIsSentOnTheNextOpenAndThenDeleted() {
        CrashLogger.getInstance(app).handleException(new IllegalStateException("boom"), Thread.currentThread());
        assertEquals(1, CrashLogger.getInstance(app).getStoredTraceCount());
        start(new Intent(app, MainActivity.class));
        await(() -> push.crashReports.size() == 1);
        JsonObject report = push.crashReports.get(0);
        assertEquals(DeviceContextProvider.INSTANCE.getUUID(), report.get("deviceId").getAsString());
        assertTrue(report.getAsJsonArray("crashLogs").get(0).getAsJsonObject().get("stackTrace").getAsString().contains("boom"));
        await(() -> CrashLogger.getInstance(app).getStoredTraceCount() == 0);
    }

    @Test
    public void aPurchaseAfterAnEmailLinkIsThatEmailsConversion() {
        start(new Intent(app, MainActivity.class));
        Uri link = Uri.parse(Backend.url() + push.addEmailLink("spring-sale", "r-42").substring(1));
        EvdeNorManager.getInstance(app).trackEmailConversion(new Intent(Intent.ACTION_VIEW, link));
        // Robolectric hands the link's answer over on the request's thread, which stores _ei_, then _ri_
        await(() -> "r-42".equals(EngagementManager.INSTANCE.getEmailRI()));
        EvdeNorManager.getInstance(app).trackEngagement(7, null);
        await(() -> push.emailConversions.size() == 1);
        Map<String, String> conversion = push.emailConversions.get(0);
        assertEquals("purchase", conversion.get("conversion_type"));
        assertEquals("r-42", conversion.get("_ri_"));
    }

    private int opens() {
        synchronized (push) {
            int count = 0;
            for (JsonObject event : push.events) {
                count += "$ExplicitAppOpen".equals(event.get("type").getAsString()) ? 1 : 0;
            }
            return count;
        }
    }

    private ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static void await(BooleanSupplier condition) {
        for (long deadline = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
