/*
 * Runs the picture bridge calls against a page from WebBridgePage. Each call that needs another
 * screen returns null, and the test then plays that screen's part and reads the page's JSON
 * answer. For the album it posts a sticky BitmapInfoListHolder, for the camera it writes a file
 * where the camera was pointed, and for the avatar dialog it returns a cancelled album result.
 * Pictures come back as base64 data URIs, and failures answer code 1.
 */
package club.daltelio.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;

import club.daltelio.R;
import club.daltelio.check.BitmapInfoListHolder;
import club.daltelio.host.Backend;
import club.daltelio.ui.album.AlbumActivity;
import club.daltelio.ui.album.model.BitmapInfo;
import club.daltelio.ui.sns.avatar.AvatarUploadDialog;

/**
 * The page's bridge calls for pictures: from the album, from the camera, the avatar upload and an image
 * the page asks the app to download; pictures go back to the page as data URIs.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeMediaTest extends WebBridgePage {

    /**
     * A tiny PNG kept inline so the camera test can write real image bytes without a resource
     * file.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");

    @Test
    public void albumImagesComeBackFromTheAlbum() {
        // The album link's limit=3 becomes the int extra limit on the album intent.
        assertNull(web.call("getAlbumImages", "fromfactory://app.shop.example/album?limit=3"));
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(3, album.intent.getIntExtra("limit", 0));

        // The album hands over the picked picture, decoded.
        Bitmap picked = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The album hands its pictures over as a sticky event on the default greenrobot bus, not
        // as an activity result; the png format matches the image/png prefix expected below.
        EventBus.getDefault().postSticky(new BitmapInfoListHolder(Collections.singletonList(new BitmapInfo(picked, "png", null, null, null, null, null))));
        JsonObject answer = WebPage.parse(web.answer());
        assertEquals(0, answer.get("code").getAsInt());
        // The answer's images array holds one data URI per picked picture.
        assertTrue(answer.getAsJsonArray("images").get(0).getAsString().startsWith("data:image/png;base64,"));
    }

    @Test
    public void cameraPictureComesBackFromTheCamera() throws Exception {
        // Camera permission is granted so the call goes straight to ACTION_IMAGE_CAPTURE without
        // asking.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // FileProvider keeps the folders of the first app it saw; each Robolectric test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // max_width, compress and max_kb are the page's limits for the returned picture.
        assertNull(web.call("getImageFromCamera", "{\"max_width\":320,\"compress\":80,\"max_kb\":100}"));
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The camera app writes the picture where it was asked to.
        try (FileOutputStream out = new FileOutputStream(new File(page.getCacheDir(), "camera_temp.jpg"))) {
            out.write(PNG);
        }
        // No data intent is needed: the picture is taken from the file, not from the result.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        JsonObject answer = WebPage.parse(web.answer());
        assertEquals(0, answer.get("code").getAsInt());
        // The answer is a jpg data URI.
        assertTrue(answer.get("image").getAsString().startsWith("data:image/jpg;base64,"));
    }

    @Test
    public void avatarUploadOpensTheUploadDialogAndAnswersItsOutcome() {
        assertNull(web.call("uploadAvatar", "{\"max_width\":200,\"compress\":80}"));
        // The dialog is found by the tag its companion provides.
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(AvatarUploadDialog.Companion.dialogTag());
        // confirm leads from the dialog to the album.
        dialog.getView().findViewById(R.id.confirm).performClick();
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());

        // The user leaves the album without a picture.
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        // Idles so the cancelled result is fully handled before the answer is read.
        WebPage.idle();
        assertEquals(1, WebPage.parse(web.answer()).get("code").getAsInt());
    }

    @Test
    public void downloadImageAnswersAFailedDownloadAndNothingForABadRequest() {
        // Fresco 1.10 keeps downloaded bytes in native memory, which the JVM lacks: only a download that
        // fails before any bytes arrive can run here. The server has no such image.
        web.call("downloadImage", "{\"url\":\"" + Backend.url() + "img/missing.png\"}");
        // The download answers asynchronously, hence await.
        JsonObject answer = WebPage.parse(web.await());
        assertEquals(1, answer.get("code").getAsInt());
        // A failed download carries no image field.
        assertFalse(answer.has("image"));

        // Without a url, the call returns an empty string at once and doesn't answer later.
        assertEquals("", web.call("downloadImage", "{}"));
    }
}
