/*
 * Drives the video picker through a full recording round trip under Robolectric. setUp installs a
 * fake back camera in the CameraManager shadow and grants the camera, audio and storage
 * permissions. The single test opens the picker and taps its first grid cell to launch
 * VideoRecordActivity for a result. It then gives the preview a surface texture, starts and stops
 * recording, and returns the output path. Finally it seeds metadata for that path, hands the
 * result back to the picker, and checks the sticky VideoItem the picker posts, that the picker
 * finishes, and the media-scan broadcast.
 */
package club.daltelio.ui.video.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.List;

import club.daltelio.R;
import club.daltelio.baselibrary.route.DeepLinks;
import club.daltelio.baselibrary.route.Router;
import club.daltelio.host.MainLooper;
import club.daltelio.host.MediaStoreHost;
import club.daltelio.ui.video.SelectVideoActivity;
import club.daltelio.ui.video.item.VideoItem;

/**
 * Recording a video from the video picker's record tile: Camera2 and MediaRecorder as far as Robolectric's shadows
 * go (they write no file), then what the picker does with the recording it gets back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoRecordActivityTest.CameraDevice.class)
public class VideoRecordActivityTest {

    /** Robolectric's camera posts a session's callback to the handler given; the app, as Android allows, gives none (the calling thread's). */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
    public static class CameraDevice extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException {
            // Passing the null through would leave the shadow with no handler to post to. A
            // Handler on Looper.myLooper() follows Android's rule that null means the calling
            // thread, so the session callbacks run when the test pumps that looper.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /**
     * Robolectric gives each test method a fresh application, so granted permissions and added
     * cameras do not carry over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Done first, before the permissions and camera, so it is in place when the picker
        // activity is built in the test body.
        MediaStoreHost.install();
        // Granted up front so neither activity has to ask: recording needs the camera and
        // microphone, and the output goes under the app's external files.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // The picker's choice is read back as a sticky event, and EventBus.getDefault() lives for
        // the whole JVM. Without this, a VideoItem left by an earlier test could satisfy
        // getStickyEvent.
        EventBus.getDefault().removeAllStickyEvents();
        // The device's back camera, mounted at 90 degrees.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = shadowOf(back);
        // Three PRIVATE output sizes, two of them 4:3. The test later expects 1440x1080 rather
        // than the largest 1920x1080. The preview's 720x960 turned by the sensor's 90 degrees is
        // 960x720, which is also 4:3, so changing these sizes can change which one the recorder
        // settles on.
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(1920, 1080))
                .addOutputSize(ImageFormat.PRIVATE, new Size(1440, 1080))
                .addOutputSize(ImageFormat.PRIVATE, new Size(960, 720)).build());
        // A 90 degree sensor delivers landscape frames for a portrait screen, which is why the
        // clip's metadata below is 1440x1080 with rotation 90.
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // A 4000x3000 active array is a 4:3 sensor, the same shape as the expected video size; the
        // next line gives it one autofocus region.
        camera.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        camera.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        camera.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // Id "0" is the only camera registered, so any lookup of the back camera finds these
        // characteristics.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
    }

    @Test
    public void aRecordingGoesBackToThePickerWhichPostsItAsTheChosenVideo() throws Exception {
        // The intent comes from the router, so it carries whatever extras the picker's deep link
        // adds.
        Intent pickerIntent = Router.buildIntent(app, Uri.parse(DeepLinks.INSTANCE.selectVideoUrl()));
        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class, pickerIntent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photo_recycler_view);
        // Lets the grid's adapter load and lay out; before layout,
        // findViewHolderForAdapterPosition returns null.
        MainLooper.idle();
        // Position 0 is the record tile; the shadow captures the activity it starts for a result
        // instead of launching it.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Kept because record.intent is what receiveResult later needs to route the recording back
        // to the picker's request.
        ShadowActivity.IntentForResult record = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(VideoRecordActivity.class.getName(), record.intent.getComponent().getClassName());

        // Built from the captured intent, so the recorder sees exactly the extras the picker sent.
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, record.intent).setup().get();
        TextureView preview = recorder.findViewById(R.id.textureView);
        // Nothing is drawn under Robolectric, so this is normally true; the guard only skips the
        // manual texture if one already exists.
        if (!preview.isAvailable()) {
            // The preview's texture becomes available once the view is drawn by the GPU.
            SurfaceTexture texture = new SurfaceTexture(0);
            preview.setSurfaceTexture(texture);
            // Calls the activity's own listener with a portrait 720x960 size, the entry point a
            // real draw would reach.
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 720, 960);
        }
        // Runs the posted camera-open and session callbacks, which the CameraDevice shadow routes
        // onto this looper.
        MainLooper.idle();
        // The first click on iv_record starts recording.
        recorder.findViewById(R.id.iv_record).performClick();
        // Recording starts asynchronously, so the test waits until both the switch-camera button
        // is hidden and the MediaRecorder shadow reports STATE_RECORDING before reading its sizes.
        MainLooper.await(() -> recorder.findViewById(R.id.iv_reverse).getVisibility() == View.GONE
                && shadowOf(recorder.mediaRecorder).getState() == ShadowMediaRecorder.STATE_RECORDING);
        ShadowMediaRecorder media = shadowOf(recorder.mediaRecorder);
        // 1440x1080 is the chosen size out of the three configured in setUp.
        assertEquals(1440, media.getVideoWidth());
        assertEquals(1080, media.getVideoHeight());
        // The second click on the same button stops recording.
        recorder.findViewById(R.id.iv_record).performClick();
        // Waits for tv_use to show, the button that hands the clip back.
        MainLooper.await(() -> recorder.findViewById(R.id.tv_use).getVisibility() == View.VISIBLE);
        String path = media.getOutputPath();
        // The output lands under the app's external Movies folder; only the path can be checked.
        assertTrue(path.startsWith(app.getExternalFilesDir("Movies").getAbsolutePath()));
        recorder.findViewById(R.id.tv_use).performClick();
        // Tapping use finishes the recorder with its result already set.
        assertTrue(recorder.isFinishing());
        Intent result = shadowOf(recorder).getResultIntent();
        // The result carries the same path under the "videoPath" extra.
        assertEquals(path, result.getStringExtra("videoPath"));

        // The device reads the recorded MP4's metadata: a 12 s portrait clip stored sideways.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1440");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        // The stored size is 1440 wide and 1080 tall with rotation 90, so applying the rotation
        // gives 1080x1440, which the assertions below expect.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        // Delivers the recorder's result to the picker's original request; the picker reads the
        // seeded metadata for the path at this point.
        shadowOf(picker).receiveResult(record.intent, Activity.RESULT_OK, result);
        // The picker posts its choice as a sticky VideoItem, which is why setUp clears sticky
        // events.
        VideoItem chosen = EventBus.getDefault().getStickyEvent(VideoItem.class);
        assertEquals(path, chosen.getVideoInfo().getPath());
        // Width and height are swapped from the stored 1440x1080 because of the 90 degree
        // rotation.
        assertEquals(1080, chosen.getVideoInfo().getWidth());
        assertEquals(1440, chosen.getVideoInfo().getHeight());
        assertTrue(picker.isFinishing());
        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the new file; the
        // broadcast's data path must equal the recording path.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) && path.equals(sent.getData().getPath())));
    }
}
