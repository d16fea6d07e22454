/*
 * Builds AlbumActivity from the intent the router makes of DeepLinks.albumUrl(limit, 640), against
 * a media store faked by MediaStoreHost. It checks the result intent's photos list and the sticky
 * BitmapInfoListHolder on EventBus. The grid's first item is the camera tile and photos follow, so
 * the photo count plus one is the adapter count that MainLooper.await waits for.
 */
package club.daltelio.ui.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import club.daltelio.R;
import club.daltelio.baselibrary.route.DeepLinks;
import club.daltelio.baselibrary.route.Router;
import club.daltelio.check.BitmapInfoListHolder;
import club.daltelio.host.MainLooper;
import club.daltelio.host.MediaStoreHost;
import club.daltelio.ui.album.model.BitmapInfo;
import club.daltelio.ui.album.model.PhotoInfo;

/** The album (/album): photos from the device's media store, or one shot from the camera app, handed back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * addPhoto writes the photos into this camera folder on external storage.
     */
    private final File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    private MediaStoreHost media;

    @Before
    public void setUp() {
        media = MediaStoreHost.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Sticky events outlive a test in the default EventBus, so an earlier test's bitmaps are
        // cleared.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static AlbumActivity open(int limit) {
        // 640 is the width the wide photo is expected to come back at.
        Intent intent = Router.buildIntent(RuntimeEnvironment.getApplication(), Uri.parse(DeepLinks.INSTANCE.albumUrl(limit, 640)));
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
    }

    private static void tap(RecyclerView grid, int position) {
        // The item view is clicked and the main looper idled so the click's effects are in place
        // before the next check.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        MainLooper.idle();
    }

    @Test
    public void theLinksLimitCapsThePickAndWidePhotosAreScaledDown() throws Exception {
        media.addPhoto(camera, "IMG_0001.jpg", 1280, 960);
        media.addPhoto(camera, "IMG_0002.jpg", 320, 240);
        media.addPhoto(camera, "IMG_0003.jpg", 320, 240);
        AlbumActivity album = open(2);
        RecyclerView grid = album.findViewById(R.id.rv_list_photo);
        // Three photos plus the camera tile make four items.
        MainLooper.await(() -> grid.getAdapter().getItemCount() == 4);

        // Position 3 is picked first and position 2 second, so position 2 shows "2". With a limit
        // of 2, the tap on position 1 must add nothing, leaving two photos.
        tap(grid, 3);
        tap(grid, 2);
        tap(grid, 1);
        TextView order = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.selected);
        assertEquals("2", order.getText().toString());
        // The right title button confirms the pick and sets the result.
        album.findViewById(R.id.layout_title_ly_right).performClick();

        ShadowActivity result = shadowOf(album);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        List<PhotoInfo> photos = result.getResultIntent().getParcelableArrayListExtra("photos");
        assertEquals(2, photos.size());
        assertEquals(new File(camera, "IMG_0001.jpg").getAbsolutePath(), photos.get(0).getPath());
        List<BitmapInfo> bitmaps = EventBus.getDefault().getStickyEvent(BitmapInfoListHolder.class).getBitmaps();
        // The 1280-wide photo is expected halved to 640, while the 320-wide one keeps its width.
        assertEquals(640, bitmaps.get(0).getBitmap().getWidth());
        assertEquals(320, bitmaps.get(1).getBitmap().getWidth());
    }

    @Test
    public void theCameraTileTakesAShotThroughTheAppsFileProvider() throws Exception {
        // One process per app on a device: the file provider's paths of an earlier test's app don't apply.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Storage is marked mounted before the camera tile is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.android.camera2";
        cameraApp.activityInfo.name = "com.android.camera.CaptureActivity";
        // Registering an activity for ACTION_IMAGE_CAPTURE gives the album a camera app to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        AlbumActivity album = open(6);
        RecyclerView grid = album.findViewById(R.id.rv_list_photo);
        MainLooper.idle();
        tap(grid, 0);

        ShadowActivity.IntentForResult capture = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // EXTRA_OUTPUT must be a content URI under the app's file provider authority.
        assertEquals("club.daltelio.fileprovider", output.getAuthority());
        // The camera app writes its shot to the file behind the granted URI; the media scanner then indexes it.
        File saved = new File(Environment.getExternalStorageDirectory(), "Album/CameraPicture/" + output.getLastPathSegment());
        // The test plays the camera: it writes the jpeg to the file behind that URI and indexes it
        // in the fake media store before the result comes back.
        MediaStoreHost.writeJpeg(saved, 320, 240);
        media.index("images", saved, "image/jpeg", 320, 240, 0);
        // The capture result is RESULT_OK with no data intent, so the album must rely on the
        // output file it chose.
        shadowOf(album).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // The album finishes asynchronously. After that a scan-file broadcast must name the saved
        // file, and the file must be the first returned photo.
        MainLooper.await(album::isFinishing);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) && Uri.fromFile(saved).equals(sent.getData())));
        List<PhotoInfo> photos = shadowOf(album).getResultIntent().getParcelableArrayListExtra("photos");
        assertEquals(saved.getAbsolutePath(), photos.get(0).getPath());
        // The file name must be eight digits, an underscore, six digits and ".jpg".
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    public void aFirstOpenAsksForStorageAndShowsThePhotosOnceGranted() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media.addPhoto(camera, "IMG_0001.jpg", 320, 240);
        AlbumActivity album = open(6);

        // never asked before: the system prompt, not the way to the app's settings
        ShadowActivity.PermissionsRequest asked = shadowOf(album).getLastRequestedPermission();
        assertNotNull("the storage permission was not asked for", asked);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the prompt, so the grant result is delivered to the activity
        // by hand after the permission is granted.
        album.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        RecyclerView grid = album.findViewById(R.id.rv_list_photo);
        // the camera tile, then the photo
        MainLooper.await(() -> grid.getAdapter().getItemCount() == 2);
    }
}
