/*
 * Tests the publish screen for posts with photos or a video, against a test backend. setUp signs
 * in, clears leftover sticky EventBus events, installs a media store and reports Wi-Fi. Media gets
 * to the screen either through a real picker (addMedia, then restarting the screen to return from
 * it) or through a sticky event posted before open(). share() taps Post. The tests then wait for
 * the screen to finish and check the notes and files the backend stored, including the prompt that
 * mobile data requires and a retry after a refused upload.
 */
package club.daltelio.ui.sns.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import backend.PublishArea;
import club.daltelio.R;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.route.DeepLinks;
import club.daltelio.baselibrary.route.Router;
import club.daltelio.check.BitmapInfoListHolder;
import club.daltelio.fresco.view.FrescoImageView;
import club.daltelio.host.Backend;
import club.daltelio.host.MainLooper;
import club.daltelio.host.MediaStoreHost;
import club.daltelio.system.ImageUtils;
import club.daltelio.ui.album.AlbumActivity;
import club.daltelio.ui.album.model.PhotoInfo;
import club.daltelio.ui.video.SelectVideoActivity;
import club.daltelio.ui.video.item.VideoItem;
import club.daltelio.ui.video.model.VideoInfo;

/** Publishing a post from the Social tab's publish screen: photos go to S3, a video to its signed URL, then the commit. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * The same id signs in the session and is compared against each stored note's uid.
     */
    private static final long UID = 7;
    private final Application app = RuntimeEnvironment.getApplication();
    private final File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    private PublishArea area;
    private MediaStoreHost media;

    @Before
    public void setUp() {
        area = Backend.start().area(PublishArea.class);
        CookieHelper.setCookie("Authorization", area.signIn(UID));
        // The screen reads its media from sticky events. Without clearing them, a VideoItem or
        // bitmap list posted by an earlier test would end up in this test's post.
        EventBus.getDefault().removeAllStickyEvents();
        media = MediaStoreHost.install();
        // The network state permission is a normal one: Android grants it at install.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        // Wi-Fi is the default so that a video uploads without a prompt. The mobile data test
        // switches the network before opening the screen.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The publish screen as its link opens it, with a text typed in. */
    static ActivityController<PublishActivity> open(String text) {
        // The intent is built from the publish deep link for "sns", so the screen starts as its
        // link would start it.
        Intent intent = Router.buildIntent(RuntimeEnvironment.getApplication(), Uri.parse(DeepLinks.INSTANCE.publishUrl("sns")));
        ActivityController<PublishActivity> publish = Robolectric.buildActivity(PublishActivity.class, intent).setup();
        ((EditText) publish.get().findViewById(R.id.edit_text)).setText(text);
        // Idling lets the typed text and any posted work settle before a test goes on.
        MainLooper.idle();
        return publish;
    }

    /** Taps the header's Post button. */
    static void share(Activity page) {
        page.findViewById(R.id.header).findViewById(R.id.layout_title_ly_right).performClick();
        MainLooper.idle();
    }

    /** Taps "+ Photo / Video", then the dialog's item; the picker that opens covers (stops) the publish screen. */
    private static Intent addMedia(ActivityController<PublishActivity> publish, int item) {
        publish.get().findViewById(R.id.add_media_source).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Item 0 of the dialog opens the album and item 1 opens the video picker. Pausing and
        // stopping the screen lets a later restart().resume() play the return from the picker.
        Intent picker = shadowOf(publish.get()).getNextStartedActivity();
        publish.pause().stop();
        return picker;
    }

    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        MainLooper.idle();
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as CONNECTED with the given type and a subtype of 0.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // Robolectric's network info leaves out the type's name, which Android fills in and the app reads.
        ReflectionHelpers.setField(network, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        // Every later read of the active network by the app sees this info.
        shadowOf(manager).setActiveNetworkInfo(network);
    }

    @Test
    public void photosPickedInTheAlbumAreUploadedToS3AndPosted() throws Exception {
        // Two photos give the album three items: the camera tile, then the photos newest first.
        // Position 1 is the second photo and position 2 is the first.
        File first = media.addPhoto(camera, "IMG_0001.jpg", 320, 240);
        media.addPhoto(camera, "IMG_0002.jpg", 240, 320);
        ActivityController<PublishActivity> publish = open("Weekend look");

        Intent albumIntent = addMedia(publish, 0);
        assertEquals(AlbumActivity.class.getName(), albumIntent.getComponent().getClassName());
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
        RecyclerView grid = album.findViewById(R.id.rv_list_photo);
        // The camera tile, then the photos newest first.
        MainLooper.await(() -> grid.getAdapter().getItemCount() == 3);
        // Position 2 is tapped before position 1, so the first photo is picked first and should be
        // the first thumbnail.
        tap(grid, 2);
        tap(grid, 1);
        album.findViewById(R.id.layout_title_ly_right).performClick();
        assertTrue(album.isFinishing());

        publish.restart().resume();
        MainLooper.idle();
        RecyclerView thumbs = publish.get().findViewById(R.id.photo_recycler_view);
        // Three items means the two picked photos plus one more entry after them.
        assertEquals(3, thumbs.getAdapter().getItemCount());
        FrescoImageView thumb = thumbs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image);
        assertEquals("file://" + first.getAbsolutePath(), thumb.getImageRequest().getSourceUri().toString());

        share(publish.get());
        // The upload and commit run in the background; the screen finishes with RESULT_OK only
        // after the note is stored.
        MainLooper.await(() -> publish.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(publish.get()).getResultCode());
        PublishArea.Note note = area.notes().get(0);
        assertEquals(UID, note.uid);
        assertEquals("Weekend look", note.content);
        assertEquals(2, note.images.size());
        // The bucket keeps each photo under its SHA-1, as the app saved it; the app then deletes its copies.
        assertTrue(note.images.get(0).matches("/" + PublishArea.BUCKET + "/[0-9a-f]{2}/[0-9a-f]{2}/[0-9a-f]{40}\\.jpg"));
        // The leading slash is dropped to turn the image path into the bucket key.
        assertTrue(area.file(note.images.get(1).substring(1)).length > 0);
        assertFalse(new File(app.getFilesDir(), "publish/img_0001.jpg").exists());
    }

    @Test
    public void videoOnWifiIsPutToItsSignedUrlAndPosted() throws Exception {
        // The same size and duration, 300_000 and 15_000, appear in the VideoInfo built by the
        // mobile data test.
        File clip = media.addVideo(camera, "VID_0001.mp4", 300_000, 15_000);
        ActivityController<PublishActivity> publish = open("Unboxing");

        Intent pickerIntent = addMedia(publish, 1);
        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class, pickerIntent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photo_recycler_view);
        MainLooper.await(() -> grid.getAdapter().getItemCount() == 1);
        tap(grid, 0);
        picker.findViewById(R.id.layout_title_ly_right).performClick();
        MainLooper.idle();
        publish.restart().resume();

        share(publish.get());
        MainLooper.await(() -> publish.get().isFinishing());
        PublishArea.Note note = area.notes().get(0);
        assertEquals("Unboxing", note.content);
        // The stored file must match the clip byte for byte, under a key made from the note's vid.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), area.file("sns/video/" + note.vid + ".mp4"));
    }

    @Test
    public void onMobileDataTheVideoWaitsForTheUsersYes() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        File clip = media.addVideo(camera, "VID_0002.mp4", 300_000, 15_000);
        // The video is described directly so it can be posted as a sticky event, without going
        // through the picker.
        VideoInfo video = new VideoInfo(clip.getAbsolutePath(), clip.getName(), 0L, "video/mp4", 15_000L, 300_000, 720, 1280, false);

        EventBus.getDefault().postSticky(new VideoItem(video));
        ActivityController<PublishActivity> declined = open("Try-on");
        share(declined.get());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // "0.29" is consistent with 300_000 bytes shown in MiB to two places: 300000 / 1048576 ≈
        // 0.286.
        assertEquals(app.getString(R.string.not_wifi_upload_tip, "0.29"), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        MainLooper.idle();
        assertFalse(declined.get().isFinishing());
        // The declined screen is destroyed before the second screen opens. The VideoItem is posted
        // again so the second screen gets the video whatever the first did with the sticky event.
        declined.pause().stop().destroy();

        EventBus.getDefault().postSticky(new VideoItem(video));
        ActivityController<PublishActivity> accepted = open("Try-on");
        share(accepted.get());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainLooper.await(() -> accepted.get().isFinishing());
        // One note in total confirms that the declined attempt posted nothing.
        assertEquals(1, area.notes().size());
        assertArrayEquals(Files.readAllBytes(clip.toPath()), area.file("sns/video/" + area.notes().get(0).vid + ".mp4"));
    }

    @Test
    public void aRefusedUploadGrantShowsTheErrorAndPostCanBeTappedAgain() throws Exception {
        File photo = media.addPhoto(camera, "IMG_0003.jpg", 320, 240);
        // An invalid session makes the backend refuse the upload grant, which is what triggers the
        // "Publish failed" dialog.
        CookieHelper.setCookie("Authorization", "expired-session");
        // The picked photo is posted as a sticky bitmap list built from its PhotoInfo, so no album
        // is needed.
        EventBus.getDefault().postSticky(new BitmapInfoListHolder(Collections.singletonList(
                ImageUtils.INSTANCE.buildBitmapInfo(app,
                        new PhotoInfo(photo.getAbsolutePath(), photo.getName(), 0L, "image/jpeg", (int) photo.length(), 320, 240, 1),
                        640, 90, 500))));
        ActivityController<PublishActivity> publish = open("Street style");

        share(publish.get());
        MainLooper.await(() -> MainLooper.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Publish failed"));
        // After the failure the screen stays open with nothing stored, so Post can be tapped
        // again.
        assertFalse(publish.get().isFinishing());
        assertTrue(area.notes().isEmpty());

        // With a valid session restored, the same tap succeeds.
        CookieHelper.setCookie("Authorization", area.signIn(UID));
        share(publish.get());
        MainLooper.await(() -> publish.get().isFinishing());
        assertEquals("Street style", area.notes().get(0).content);
        // A successful post leaves no sticky bitmap list behind for the next screen.
        assertNull(EventBus.getDefault().getStickyEvent(BitmapInfoListHolder.class));
    }
}
