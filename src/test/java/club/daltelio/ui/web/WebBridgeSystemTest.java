/*
 * Checks the device and app handlers by setting up Robolectric's system services and then reading
 * the answers. Packages, permissions and notification state are set through shadows. Location goes
 * through the page's own LocationManager, contacts through a registered content provider, and the
 * cart count through EventBus. Most handlers answer JSON with code 0 on success and 1 on failure.
 * isNotificationEnabled instead answers the bare string "true" or "false".
 */
package club.daltelio.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import club.daltelio.baselibrary.utils.AESEncryptUtil;
import club.daltelio.check.Checks;
import club.daltelio.host.QueryProvider;

/**
 * The page's bridge calls about the device and the app: status bar, notifications, installed apps, toast,
 * store rating, app settings, location, address book, encryption, cart count and Udesk unread count.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeSystemTest extends WebBridgePage {

    @Test
    public void statusBarHeightIsAnsweredInDp() {
        int id = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The expected height is the system status_bar_height in pixels divided by density and
        // rounded, e.g. 75 px at density 3.0 gives 25.
        float dp = app.getResources().getDimensionPixelSize(id) / app.getResources().getDisplayMetrics().density;
        JsonObject answer = web.json("getStatusBarHeight", null);
        assertEquals(0, answer.get("code").getAsInt());
        assertEquals(Math.round(dp), answer.get("height").getAsInt());
    }

    @Test
    public void notificationStatusFollowsTheSystemSetting() {
        // Notifications start enabled in Robolectric, so the first answer is "true".
        assertEquals("true", web.call("isNotificationEnabled", null));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals("false", web.call("isNotificationEnabled", null));
        // requestNotificationPermission still answers code 0 and reports the current state only
        // through isEnabled.
        JsonObject answer = web.json("requestNotificationPermission", null);
        assertEquals(0, answer.get("code").getAsInt());
        assertFalse(answer.get("isEnabled").getAsBoolean());
    }

    @Test
    public void installedPackageIsChecked() {
        String query = "{\"packageName\":\"com.whatsapp\"}";
        // Code 1 while com.whatsapp is absent, code 0 once it is installed into the package
        // manager.
        assertEquals(1, web.json("getPackageIsExist", query).get("code").getAsInt());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        assertEquals(0, web.json("getPackageIsExist", query).get("code").getAsInt());
    }

    @Test
    public void toastShowsTheTextAndNothingWhenEmpty() {
        web.call("show_toast", "Saved to wishlist");
        assertEquals("Saved to wishlist", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        // An empty text must show no toast, checked by the toast count not changing.
        web.call("show_toast", "");
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void ratingOpensTheStoreAndSettingsOpenTheAppSettings() {
        web.call("goToScore", null);
        Intent market = shadowOf(app).getNextStartedActivity();
        // The store link is built from the app's own package name; the settings link is checked
        // against package:club.daltelio, so that must be the application id.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market.getData());
        web.call("goSettingPage", null);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:club.daltelio"), settings.getData());
    }

    @Test
    public void locationIsAnsweredFromTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The page asks its own LocationManager, which keeps its own last fix.
        LocationManager manager = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.61);
        fix.setLongitude(77.2);
        fix.setTime(System.currentTimeMillis());
        // The fix is stamped with the current time on both clocks and given an accuracy before it
        // becomes the manager's latest GPS location.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setAccuracy(5f);
        shadowOf(manager).simulateLocation(fix);

        // getLocation takes its timeout as a bare string; the answer carries the fix, and the app
        // also pushes it through window.CFNative.setLocation. requestLocation takes the timeout
        // inside JSON.
        JsonObject answer = web.json("getLocation", "5");
        assertEquals(0, answer.get("code").getAsInt());
        assertEquals(28.61, answer.getAsJsonObject("location").get("latitude").getAsDouble(), 1e-6);
        assertTrue(web.lastScript().startsWith("window.CFNative.setLocation("));
        assertEquals(77.2, web.json("requestLocation", "{\"timeout\":5}").getAsJsonObject("location").get("longitude").getAsDouble(), 1e-6);

        // A timeout that is not a number is dropped without an answer.
        assertNull(web.call("getLocation", "soon"));
    }

    @Test
    public void addressBookIsAnsweredFromTheContacts() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers Contacts under the contacts authority so the app's contact and phone queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        web.call("sendAddressBook", null);
        // Contacts are read in background work, so the answer is awaited; the stored "98765-43
        // 210" comes back with dashes and spaces removed.
        JsonObject contact = WebPage.parse(web.await()).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Asha", contact.get("name").getAsString());
        assertEquals("9876543210", contact.get("phoneNum").getAsString());
    }

    @Test
    public void encryptAnswersTheCipherTextAndRefusesMissingData() {
        JsonObject answer = web.json("encrypt", "{\"data\":\"4111 1111\"}");
        assertEquals(0, answer.get("code").getAsInt());
        // The answer must equal AESEncryptUtil.encrypt on the same text, so equal input must give
        // equal cipher text.
        assertEquals(AESEncryptUtil.encrypt("4111 1111"), answer.get("data").getAsString());
        assertNotEquals("4111 1111", answer.get("data").getAsString());
        // A request without data is refused with code 1.
        assertEquals(1, web.json("encrypt", "{}").get("code").getAsInt());
    }

    @Test
    public void cartCountChangeIsPostedAndUdeskUnreadCountAnswered() {
        CartListener subscriber = new CartListener();
        EventBus.getDefault().register(subscriber);
        try {
            assertEquals(0, web.json("change_cart_num", "{\"num\":3}").get("code").getAsInt());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this subscriber on
            // the shared default bus for later tests.
            EventBus.getDefault().unregister(subscriber);
        }
        // Exactly one Checks event must be posted for the count change.
        assertEquals(1, subscriber.posted.size());

        JsonObject udesk = web.json("getUdeskInfo", null);
        assertEquals(0, udesk.get("code").getAsInt());
        // info is itself a JSON string, so it is parsed again to read unreadCount, which is 0
        // here.
        assertEquals(0, WebPage.parse(udesk.get("info").getAsString()).get("unreadCount").getAsInt());
    }

    /** Where the cart count change goes. */
    public static class CartListener {
        /**
         * Every Checks event posted while registered, in order.
         */
        final List<Checks> posted = new ArrayList<>();

        @Subscribe
        public void onEvent(Checks event) {
            posted.add(event);
        }
    }

    /** The phone's address book: one contact with one number. */
    public static class Contacts extends QueryProvider {
        /**
         * Answers by URI alone: phone-number queries get one row with a formatted number, any
         * other query gets one contact with _ID 1 named Asha; projection, selection and sort are
         * ignored.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A prefix match, so phone URIs with an added path or query also land here.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[]{"98765-43 210"});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contacts.addRow(new Object[]{"1", "Asha"});
            return contacts;
        }
    }
}
