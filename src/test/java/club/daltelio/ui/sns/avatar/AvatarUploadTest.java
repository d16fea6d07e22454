/*
 * Drives the account page's avatar upload from end to end under Robolectric. A call through the
 * React Native bridge opens a dialog, and its confirm button starts the album picker. The album's
 * result is handed back to the page by hand, the page starts the crop screen, and the crop's
 * result triggers the upload and the avatar change that the test backend records. setUp builds the
 * shared state both tests depend on: a signed-in session cookie, one photo in the media store,
 * storage permission and the page. Each test then completes or cancels the pick and checks the
 * settled promise and the stored avatar.
 */
package club.daltelio.ui.sns.avatar;

import static club.daltelio.rn.RnBridge.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import backend.PublishArea;
import club.daltelio.R;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.host.Backend;
import club.daltelio.host.MainLooper;
import club.daltelio.host.MediaStoreHost;
import club.daltelio.reactnative.RNActivity;
import club.daltelio.rn.RnBridge;
import club.daltelio.ui.album.AlbumActivity;

/** The avatar upload that the account page asks for (RNDevice.uploadAvatar): album, crop, pre-sign, upload, set. */
@RunWith(RobolectricTestRunner.class)
public class AvatarUploadTest {

    /**
     * The same id signs in the session in setUp and is later used to read the backend's avatar, so
     * the two uses must agree.
     */
    private static final long UID = 12;
    private final Application app = RuntimeEnvironment.getApplication();
    private PublishArea area;
    private RNActivity page;

    @Before
    public void setUp() throws Exception {
        // The backend has to be running before signIn can return the token that becomes the
        // Authorization cookie. The cookie must be set before the page makes any request.
        area = Backend.start().area(PublishArea.class);
        CookieHelper.setCookie("Authorization", area.signIn(UID));
        // One 480x320 photo is placed in the camera folder. The upload test waits for the album to
        // list two items and then picks position 1.
        MediaStoreHost.install().addPhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "IMG_0001.jpg", 480, 320);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The page is created last, so it starts with the cookie, the photo and the permission
        // already in place.
        page = RnBridge.page("UserCenter");
    }

    /** Opens the dialog as the page does and taps its confirm button; returns the album that opens. */
    private ShadowActivity.IntentForResult openAlbum(PromiseImpl[] promise) throws Throwable {
        // The promise goes into the caller's one-element array so the test can wait on it after
        // later steps. The max_width of 200 is the bound that the upload test checks against the
        // decoded width.
        promise[0] = call("RNDevice", "uploadAvatar", "max_width", 200);
        AvatarUploadDialog dialog = (AvatarUploadDialog) page.getSupportFragmentManager()
                .findFragmentByTag(AvatarUploadDialog.Companion.dialogTag());
        dialog.getView().findViewById(R.id.confirm).performClick();
        // Robolectric records a started activity rather than launching it, so the album intent is
        // taken from the shadow and built by the caller.
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        // A limit of 1 means the album allows only one photo to be picked.
        assertEquals(1, album.intent.getIntExtra("limit", 0));
        return album;
    }

    @Test
    public void thePickedPhotoIsCroppedSquareUploadedAndSetAsTheAvatar() throws Throwable {
        PromiseImpl[] promise = new PromiseImpl[1];
        ShadowActivity.IntentForResult albumStart = openAlbum(promise);
        // setup() runs the album through create, start and resume with the recorded intent.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumStart.intent).setup().get();
        RecyclerView grid = album.findViewById(R.id.rv_list_photo);
        // The photo list loads asynchronously, so the test polls until both items are present
        // before tapping.
        MainLooper.await(() -> grid.getAdapter().getItemCount() == 2);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        album.findViewById(R.id.layout_title_ly_right).performClick();
        // The album's result code and intent are handed to the page by hand, since Robolectric
        // does not pass results between separately built activities.
        shadowOf(page).receiveResult(albumStart.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        ShadowActivity.IntentForResult cropStart = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropStart.intent.getComponent().getClassName());
        // The crop screen's answer (uCrop decodes through a file descriptor, which Robolectric's graphics
        // answer with a placeholder bitmap): the square it saved.
        File square = MediaStoreHost.writeJpeg(new File(app.getCacheDir(), "crop_temp.jpg"), 320, 320);
        // The page reads the cropped file from the "uri" extra of a RESULT_OK intent.
        shadowOf(page).receiveResult(cropStart.intent, Activity.RESULT_OK, new Intent().putExtra("uri", Uri.fromFile(square)));

        // The upload runs off the main thread, so the test waits until the promise is settled
        // before reading its value.
        MainLooper.await(promise[0]::isSettled);
        // A code of 0 in the resolved map means success; the cancel test expects 1.
        assertEquals(0, ((ReadableMap) promise[0].getValue()).getInt("code"));
        String avatar = area.avatar(UID);
        // The stored key must start with "avatar/12/" for UID 12.
        assertTrue(avatar.startsWith("avatar/" + UID + "/"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds fills in only outWidth and outHeight, without decoding pixels.
        size.inJustDecodeBounds = true;
        byte[] uploaded = area.file(avatar);
        BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, size);
        // Equal sides confirm the upload kept the square crop.
        assertEquals(size.outWidth, size.outHeight);
        assertTrue(size.outWidth <= 200);
    }

    @Test
    public void aCancelledPickReportsFailureAndUploadsNothing() throws Throwable {
        PromiseImpl[] promise = new PromiseImpl[1];
        ShadowActivity.IntentForResult albumStart = openAlbum(promise);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumStart.intent).setup().get();
        // The left title button cancels the album, which finishes it without a pick.
        album.findViewById(R.id.layout_title_container_left).performClick();
        assertTrue(album.isFinishing());
        // The cancelled album's result still has to be passed to the page so that the promise
        // settles.
        shadowOf(page).receiveResult(albumStart.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        MainLooper.await(promise[0]::isSettled);
        assertEquals(1, ((ReadableMap) promise[0].getValue()).getInt("code"));
        // The dialog must be gone after a cancel, and no avatar may be stored.
        assertNull(page.getSupportFragmentManager().findFragmentByTag(AvatarUploadDialog.Companion.dialogTag()));
        assertNull(area.avatar(UID));
    }
}
