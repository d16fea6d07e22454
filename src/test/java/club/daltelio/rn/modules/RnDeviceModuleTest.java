package club.daltelio.rn.modules;

import static club.daltelio.rn.RnBridge.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

import com.tbruyelle.rxpermissions2.RxPermissions;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import club.daltelio.check.BitmapInfoListHolder;
import club.daltelio.host.QueryProvider;
import club.daltelio.reactnative.RNActivity;
import club.daltelio.rn.RnBridge;
import club.daltelio.ui.album.AlbumActivity;
import club.daltelio.ui.album.model.BitmapInfo;

/** RNDevice as the JS side calls it from a page. */
@RunWith(RobolectricTestRunner.class)
public class RnDeviceModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceAnswersNavigationBarNotificationsSettingsAndEncryption() throws Throwable {
        RNActivity page = RnBridge.page("UserCenter");
        assertTrue(((Number) call("RNDevice", "getNavigationBarHeight").getValue()).intValue() > 0);
        assertEquals(true, call("RNDevice", "isNotificationEnabled").getValue());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(false, call("RNDevice", "isNotificationEnabled").getValue());

        call("RNDevice", "openSettings");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals("club.daltelio", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // The server decrypts with the app's key and IV.
        String data = ((ReadableMap) call("RNDevice", "encrypt", "data", "9876543210").getValue()).getString("data");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("dt-app-aes-key01".getBytes(), "AES"), new IvParameterSpec("dt-app-aes-iv-01".getBytes()));
        assertEquals("9876543210", new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP))));
    }

    @Test
    public void cameraAndAlbumGiveThePicturesTakenOrPicked() throws Throwable {
        RNActivity page = RnBridge.page("UserCenter");
        PromiseImpl denied = call("RNDevice", "getImageFromCamera");
        ((RxPermissions.RequestFragment) page.getFragmentManager().findFragmentByTag("RxPermissions"))
                .onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("1", denied.getCode());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // One process per app on a device: the file provider's paths of an earlier test's app don't apply.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        PromiseImpl camera = call("RNDevice", "getImageFromCamera", "maxWidth", 320);
        ShadowActivity.IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        try (FileOutputStream photo = new FileOutputStream(new File(app.getCacheDir(), "camera_temp.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(((ReadableMap) camera.getValue()).getString("image").startsWith("data:image/"));

        PromiseImpl album = call("RNDevice", "getImagesFromAlbum", "limit", 3);
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(3, picker.getIntExtra("limit", 0));
        EventBus.getDefault().postSticky(new BitmapInfoListHolder(Collections.singletonList(
                new BitmapInfo(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), "jpeg", null, null, null, null, null))));
        assertEquals(1, ((List<?>) ((ReadableMap) album.getValue()).toHashMap().get("images")).size());
    }

    @Test
    public void locationComesFromTheLastFixOfTheDevice() throws Throwable {
        RNActivity page = RnBridge.page("UserCenter");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.61);
        fix.setLongitude(77.21);
        LocationManager locations = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        ReadableMap answer = (ReadableMap) call("RNDevice", "requestLocation").getValue();
        assertEquals(28.61, answer.getDouble("latitude"), 1e-6);
        assertEquals(77.21, answer.getDouble("longitude"), 1e-6);
        // the provider is not kept running once the fix is read
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void contactsAreReadOnceTheUserAllows() throws Throwable {
        RnBridge.page("Invite");
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContactsApp());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        PromiseImpl contacts = call("RNDevice", "getContacts");
        RnBridge.await(contacts::isSettled);
        assertEquals("[{\"name\":\"Ravi\",\"phoneNum\":\"9876543210\"}]", ((ReadableMap) contacts.getValue()).getString("data"));
    }

    /** The device's contacts: one person with one number. */
    public static class ContactsApp extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "data1"});
            cursor.addRow(new Object[]{7, "Ravi", "98765 43210"});
            return cursor;
        }
    }

    @Test
    public void avatarUploadOpensTheUploadDialogOnThePage() throws Throwable {
        RNActivity page = RnBridge.page("UserCenter");
        call("RNDevice", "uploadAvatar", "max_width", 200);
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag(club.daltelio.ui.sns.avatar.AvatarUploadDialog.Companion.dialogTag()));
    }
}
