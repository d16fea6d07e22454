/*
 * Opens the video picker through its deep link, with a MediaStoreHost installed to supply clips,
 * and then inspects the grid, the toasts and the sticky events. Each clip is added to a folder by
 * file name with two numbers, the second a duration in milliseconds. The first test grants storage
 * before opening the picker. The second opens it without storage and delivers the permission
 * result by hand.
 */
package club.daltelio.ui.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import club.daltelio.R;
import club.daltelio.baselibrary.route.DeepLinks;
import club.daltelio.baselibrary.route.Router;
import club.daltelio.host.MainLooper;
import club.daltelio.host.MediaStoreHost;
import club.daltelio.ui.video.item.VideoItem;

/** The video picker (/select_video) lists the device's MP4 clips; only clips of 2 to 60 seconds can be chosen. */
@RunWith(RobolectricTestRunner.class)
public class SelectVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clipsTooShortOrTooLongCannotBeChosen() throws Exception {
        MediaStoreHost media = MediaStoreHost.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears sticky events from earlier tests, so the final null check only sees what this
        // picker posted.
        EventBus.getDefault().removeAllStickyEvents();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // 1_500 ms falls under the 2 s minimum, and 61_000 ms exceeds the 60 s maximum.
        media.addVideo(camera, "VID_0001.mp4", 200_000, 1_500);
        media.addVideo(camera, "VID_0002.mp4", 200_000, 61_000);
        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class,
                Router.buildIntent(app, Uri.parse(DeepLinks.INSTANCE.selectVideoUrl()))).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photo_recycler_view);
        // Waits until both clips have loaded into the grid.
        MainLooper.await(() -> grid.getAdapter().getItemCount() == 2);

        // Newest first: the 61 s clip, then the 1.5 s one.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(app.getString(R.string.video_long), ShadowToast.getTextOfLatestToast());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(app.getString(R.string.video_short), ShadowToast.getTextOfLatestToast());
        MainLooper.idle();
        // With no valid choice, the title's right action stays hidden and no VideoItem is posted
        // sticky.
        assertEquals(View.GONE, picker.findViewById(R.id.layout_title_ly_right).getVisibility());
        assertNull(EventBus.getDefault().getStickyEvent(VideoItem.class));
    }

    @Test
    public void aFirstOpenAsksForStorageAndListsTheClipsOnceGranted() throws Exception {
        MediaStoreHost media = MediaStoreHost.install();
        media.addVideo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "VID_0001.mp4", 200_000, 10_000);
        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class,
                Router.buildIntent(app, Uri.parse(DeepLinks.INSTANCE.selectVideoUrl()))).setup().get();

        // never asked before: the system prompt, not the way to the app's settings
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        // Null here means the picker asked for nothing on its first open.
        assertNotNull("the storage permission was not asked for", asked);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The permission result is not delivered by itself, so the test grants storage and calls
        // onRequestPermissionsResult with the captured request code and permissions.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        RecyclerView grid = picker.findViewById(R.id.photo_recycler_view);
        // After the grant, the picker loads and lists the one seeded clip.
        MainLooper.await(() -> grid.getAdapter().getItemCount() == 1);
    }
}
