/*
 * Records a short MP4 clip with the camera2 API and hands its file path back to the calling
 * screen. Setup runs from onResume into openCamera, which picks the video and preview sizes and
 * opens the device asynchronously. The device callback then starts a preview-only capture session.
 * Pressing record closes that session, prepares a MediaRecorder and opens a new session that feeds
 * both the preview and the recorder surfaces, while a one-second timer drives the progress bar and
 * ends the recording. One shared request builder, captureSession and cameraDevice are swapped
 * between these stages, so each new session first closes the previous one.
 */
package club.daltelio.ui.video.record

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.media.MediaRecorder
import android.os.Build
import android.os.Environment
import android.support.annotation.RequiresApi
import android.support.constraint.ConstraintLayout
import android.util.Size
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.Toast
import club.daltelio.R
import club.daltelio.baselibrary.ext.dip
import club.daltelio.baselibrary.ext.setPadding as setPaddingAll
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.view.BaseActivity
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.touches
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.observers.DisposableObserver
import kotlinx.android.synthetic.main.activity_video_record.*
import java.io.IOException
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Full-screen capture screen. The result intent carries the recorded path under the "videoPath"
 * extra, and only after a finished recording.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class VideoRecordActivity : BaseActivity() {
    /**
     * Recorder output size, picked in openCamera before any recording. prepareRecorder and
     * chooseSize both read it, so openCamera must run first.
     */
    private lateinit var videoSize: Size
    /**
     * Size of the camera frames sent to the TextureView, chosen by chooseSize to match the aspect
     * of videoSize. It sets the buffer size, the layout ratio and the transform.
     */
    private lateinit var previewSize: Size
    /**
     * Every prepareRecorder call creates a fresh recorder, and releaseCamera releases it.
     */
    lateinit var mediaRecorder: MediaRecorder
    /**
     * Shared by the preview, recording and focus requests, and replaced whenever a new session is
     * built. Focus changes therefore apply to whichever session is current.
     */
    private lateinit var previewRequestBuilder: CaptureRequest.Builder
    /**
     * Set in onOpened and cleared on release, disconnect or error. startPreview and startRecording
     * do nothing while it is null.
     */
    var cameraDevice: CameraDevice? = null
    /**
     * Number of ids reported by the camera service, read once per activity start. It limits the
     * camera toggle.
     */
    private var cameraCount: Int = 0
    /**
     * Index into cameraIdList, toggled between 0 and 1.
     */
    private var cameraIndex: Int = 0
    /**
     * Absolute file path of the latest recording, or null after a failed stop.
     */
    private var outputPath: String? = null
    private var captureSession: CameraCaptureSession? = null
    /**
     * True from the moment the recording session starts the recorder until stopRecording runs. It
     * guards against a double stop.
     */
    private var recording: Boolean = false
    /**
     * Sensor mounting angle in degrees, used for the recorder orientation hint and for the touch
     * mapping.
     */
    private var sensorOrientation: Int = 0
    /**
     * Active pixel array of the sensor. Touch coordinates are mapped into it to build focus
     * regions.
     */
    private var sensorArraySize: Rect? = null
    /**
     * True when the camera reports at least one AF region, so a focus rectangle can be sent.
     */
    private var focusAreaSupported: Boolean = false
    /**
     * Set while a focus trigger is in flight and cleared by captureCallback, so taps are ignored
     * until the last trigger completes or fails.
     */
    private var focusing: Boolean = false

    override fun readIntentExtras() {
        super.readIntentExtras()
        // Counted here rather than in openCamera, so the toggle check works before any camera is
        // open.
        cameraCount = (getSystemService(Context.CAMERA_SERVICE) as CameraManager).cameraIdList.size
    }

    override fun onPostInit() {
        super.onPostInit()
        // Toggle between the first two cameras
        iv_reverse.setOnClickListener {
            // With two cameras at index 0 the check is 2 > 1, so the index flips to 1; at index 1
            // it is 2 > 0, so it flips back. With one camera, index 0 gives 1 > 1 and nothing
            // happens. The old device is released before the other one opens.
            if (cameraCount > 1 - cameraIndex) {
                cameraIndex = 1 - cameraIndex
                releaseCamera()
                openCameraWhenReady()
            }
        }

        tv_cancel.setOnClickListener {
            // Stopping first lets the recorder finish the file before the screen closes.
            if (recording) {
                stopRecording()
            }
            finish()
        }

        iv_album.setOnClickListener {
            // Leaves this screen for the album deep link instead of returning a result.
            Router.open(this, DeepLinks.albumUrl(6))
            finish()
        }

        tv_rerecord.setOnClickListener {
            // Hides use and rerecord and restarts the preview session; the previous file is not
            // deleted here.
            startPreview()
        }

        tv_use.setOnClickListener {
            val path = outputPath
            // Ignored while recording and after a failed stop, when no usable path exists.
            if (path != null && !recording) {
                val intent = Intent()
                intent.putExtra("videoPath", path)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        // Touch focus is wired once and stays inert until a session and the sensor array are
        // known.
        observeTouchFocus()

        // If camera or microphone permission is refused, the screen finishes. Otherwise
        // startPreview runs; it returns early when the camera is not yet open, and onOpened calls
        // it again.
        ensurePermissionThen {
            startPreview()
        }
    }

    /**
     * Called each time a preview session is configured. Clicks pass a permission check that emits
     * true only when both permissions are granted. A 150 ms debounce makes rapid taps count once,
     * and the result is handled on the main thread to start or stop recording.
     */
    private fun bindRecordButton() {
        var recorder = iv_record.clicks().compose(RxPermissions(this).ensure<Unit>(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
                .compose(bindToLifecycle<Boolean>()).debounce(150, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
        // Kept so the progress timer can end on the same record click that stops the recording.
        recordClicks = recorder
        recorder
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(b: Boolean?) {
                        if (b!!) {
                            if (recording) {
                                stopRecording()
                            } else {
                                startRecording()
                            }
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        window?.decorView?.systemUiVisibility = 4
        // Opens the camera at once if the TextureView already has a surface, as after returning
        // from the background. Otherwise textureListener opens it when the surface appears.
        openCameraWhenReady()
    }

    private fun openCameraWhenReady() {
        if (textureView.isAvailable) {
            openCamera(textureView.width, textureView.height)
        } else {
            textureView.surfaceTextureListener = textureListener
        }
    }

    override fun onPause() {
        // Recording must stop before releaseCamera, because releaseCamera releases the recorder.
        if (recording) {
            stopRecording()
        }
        releaseCamera()
        super.onPause()
    }

    /**
     * The session is closed before its device, and the recorder is released last, once nothing
     * writes to it. Each step checks for null or initialization, so it also runs with no camera
     * open.
     */
    private fun releaseCamera() {
        try {
            stopPreviewSession()
            cameraDevice?.close()
            cameraDevice = null
            if (::mediaRecorder.isInitialized) {
                mediaRecorder.release()
            }
        } catch (e: InterruptedException) {
            XlogManager.logInfo("video_close", e.message)
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        }

    }

    private fun ensurePermissionThen(callback: () -> Unit) {
        RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(object : Consumer<Boolean> {
            override fun accept(granted: Boolean?) {
                if (granted!!) {
                    callback()
                } else {
                    finish()
                }
            }
        })
    }

    private fun observeTouchFocus() {
        // The predicate accepts every touch event, including move and up events, so any of them
        // can start a focus attempt while none is in flight.
        textureView.touches(Predicate<MotionEvent> { true }).subscribe(object : Consumer<MotionEvent> {
            override fun accept(e: MotionEvent?) {
                val arraySize = sensorArraySize
                if (captureSession != null && !focusing && arraySize != null) {
                    // Refreshes sensorOrientation for the current camera before mapping.
                    queryCameraOrientation()
                    // Map the touch point onto the sensor's active array
                    val xRatio = e!!.x / textureView.width
                    val yRatio = e.y / textureView.height
                    val x: Int
                    val y: Int
                    // A sensor mounted at 90 degrees is rotated against the portrait view: the
                    // view's y is scaled by the active array's width and the view's x, mirrored,
                    // by its height. Any other orientation scales x by the array height and y by
                    // the width.
                    if (sensorOrientation == 90) {
                        // Example: a 1080x1920 view touched at (270, 480) gives ratios 0.25 and
                        // 0.25. With a 4000x3000 array and a 90 degree sensor, this maps to x =
                        // 1000 and y = 0.75 * 3000 = 2250.
                        x = (yRatio * arraySize.width()).toInt()
                        y = ((1 - xRatio) * arraySize.height()).toInt()
                    } else {
                        x = (xRatio * arraySize.height()).toInt()
                        y = (yRatio * arraySize.width()).toInt()
                    }
                    // Touch size in pixels, taken from the event's contact ellipse; the region is
                    // a square twice this size. With touchSize 40 at (1000, 2250), the rectangle
                    // starts at (960, 2210) and is 80 by 80. Starts below zero are clamped to 0.
                    val touchSize = (e.toolMinor + e.touchMajor).toInt() / 2
                    val right = touchSize * 2
                    val bottom = touchSize * 2
                    // MeteringRectangle takes x, y, width and height, so right and bottom are
                    // passed as sizes.
                    val focusArea = MeteringRectangle(Math.max(x - touchSize, 0),
                            Math.max(y - touchSize, 0),
                            right, bottom,
                            MeteringRectangle.METERING_WEIGHT_MAX - 1)

                    // The repeating preview is paused, and a one-shot capture with AF off cancels
                    // any running autofocus, so the new trigger starts from idle.
                    captureSession?.stopRepeating()
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL)
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF)
                    captureSession?.capture(previewRequestBuilder.build(), null, null)
                    if (focusAreaSupported) {
                        // The region stays in the builder afterwards, so later repeating requests
                        // built from it keep the same focus area.
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, arrayOf(focusArea))
                    }
                    previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO)
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START)
                    // The tag lets captureCallback recognise this capture and restore the
                    // repeating preview.
                    previewRequestBuilder.setTag(FOCUS_TAG)
                    captureSession?.capture(previewRequestBuilder.build(), captureCallback, null)
                    focusing = true
                }
            }
        })
    }

    /**
     * Reads only the camera at cameraIndex. On an access failure the previous value stays and a
     * toast is shown.
     */
    private fun queryCameraOrientation() {
        val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            val cameraIds = cameraManager.cameraIdList
            if (cameraIds.isNotEmpty()) {
                val characteristics = cameraManager.getCameraCharacteristics(cameraIds[cameraIndex])
                sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
            }
        } catch (e: CameraAccessException) {
            XlogManager.logInfo("video_refresh", e.message)
            Toast.makeText(this, "Can't access the camera", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * A second call returns at once because the flag is checked first. A stop can arrive both from
     * the record click and from the progress timer ending.
     */
    private fun stopRecording() {
        if (!recording) {
            return
        }
        // Shows use and rerecord, hides hint, cancel, record and album, and returns the record
        // button to its idle look.
        setRecordButtonsVisible(true)
        setControlsVisible(false)
        recording = false
        tv_hint.setText(R.string.hint_record)
        iv_record.setPaddingAll(dip(6))
        iv_record.setImageResource(R.drawable.circle_white)
        // The session feeding the recorder surface is closed before the recorder is stopped and
        // reset.
        stopPreviewSession()
        try {
            mediaRecorder.stop()
            mediaRecorder.reset()
        } catch (e: Exception) {
            XlogManager.logInfo("video_stop", e.message)
            // Stop failures are logged, and the use button is hidden because no usable file was
            // written; only rerecord stays available.
            com.blankj.utilcode.util.LogUtils.e(e)
            outputPath = null
            tv_use.visibility = View.GONE
        }

    }

    /**
     * Needs an open camera and an available texture; otherwise nothing changes. The preview
     * session is closed because the recording session needs the recorder's surface, which exists
     * only after prepareRecorder.
     */
    private fun startRecording() {
        if (cameraDevice == null || !textureView.isAvailable) {
            return
        }
        iv_reverse.visibility = View.GONE
        iv_album.visibility = View.GONE
        tv_cancel.visibility = View.GONE
        tv_use.visibility = View.GONE
        tv_hint.visibility = View.GONE
        try {
            stopPreviewSession()
            prepareRecorder()
            val surfaceTexture = textureView.surfaceTexture
            // Uses the same buffer size as the preview, so the transform computed in openCamera
            // still fits.
            surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height)
            val previewSurface = Surface(surfaceTexture)
            val recorderSurface = mediaRecorder.surface
            val surfaces = arrayListOf(previewSurface, recorderSurface)
            // Replaces the shared builder with a record template that targets both the on-screen
            // preview and the recorder.
            previewRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            previewRequestBuilder.addTarget(previewSurface)
            previewRequestBuilder.addTarget(recorderSurface)

            cameraDevice?.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
                    captureSession = cameraCaptureSession
                    // The repeating request is set before the recorder starts. The flag is set
                    // before start, so a later stopRecording will act.
                    applyPreviewSettings()
                    iv_record.setPaddingAll(this@VideoRecordActivity.dip(16))
                    iv_record.setImageResource(R.drawable.rectangle_red_corners_3dp)
                    recording = true
                    mediaRecorder.start()
                    // Starts the one-second ticks that fill the progress bar and end the
                    // recording.
                    startProgressTimer()
                }

                // On failure the controls stay hidden, and the recorder is prepared but never
                // started.
                override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
                    Toast.makeText(this@VideoRecordActivity, "Configure Failed, can't capture", Toast.LENGTH_SHORT).show()
                }
            }, null)

        } catch (e: CameraAccessException) {
            XlogManager.logInfo("video_start", e.message)
        } catch (e: IOException) {
            XlogManager.logInfo("video_start", e.message)
        }

    }

    /**
     * Emits 0, 1, 2 and so on once per second, starting immediately. The stream ends after
     * emitting 60, at activity pause, or at the next record click, whichever comes first.
     * ProgressObserver shows each count and stops recording on completion.
     */
    private fun startProgressTimer() {
        val progressObserver = ProgressObserver()
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .map(Function<Long, Int> { it.toInt() })
                .takeUntil(Predicate<Int> { it >= 60 })
                .compose(bindUntilEvent<Int>(ActivityEvent.PAUSE))
                .compose(object : ObservableTransformer<Int, Int> {
                    override fun apply(upstream: Observable<Int>): Observable<Int> {
                        // Falls back to a fresh click stream on the record button when no preview
                        // session has set recordClicks yet.
                        return if (recordClicks != null) {
                            upstream.takeUntil(recordClicks)
                        } else {
                            upstream.takeUntil(iv_record.clicks())
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progressObserver)
    }

    /**
     * Setter order follows MediaRecorder's state machine: sources before output format, then file,
     * bit rate, frame rate, size and encoders, with prepare last. The recorder's surface is read
     * only after prepare.
     */
    private fun prepareRecorder() {
        mediaRecorder = MediaRecorder()
        outputPath = createOutputPath()
        val rotation = windowManager.defaultDisplay.rotation
        // A sensor at 90 degrees uses the back-camera table and one at 270 the front-camera table,
        // each indexed by display rotation. Any other angle sets no hint.
        when (sensorOrientation) {
            SENSOR_ORIENTATION_DEFAULT_DEGREES -> mediaRecorder.setOrientationHint(rotationForBack[rotation])
            SENSOR_ORIENTATION_INVERSE_DEGREES -> mediaRecorder.setOrientationHint(rotationForFront[rotation])
        }
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setOutputFile(outputPath)
        // 5,000,000 bits per second at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(5000000)
        mediaRecorder.setVideoFrameRate(30)
        mediaRecorder.setVideoSize(videoSize.width, videoSize.height)
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.prepare()
    }

    /**
     * The file is named after the current millisecond timestamp, inside the app's external Movies
     * folder. If that folder is unavailable, only the bare file name is returned.
     */
    private fun createOutputPath(): String {
        val fileName = "${System.currentTimeMillis()}.mp4"
        val outputDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        return if (outputDir != null) "${outputDir.absolutePath}/$fileName" else fileName
    }

    /**
     * Sizes are chosen before the device opens, so previewSize and videoSize are ready when
     * onOpened starts the preview. The view's width and height guide the preview size choice.
     */
    @SuppressLint("MissingPermission")
    private fun openCamera(width: Int, height: Int) {
        val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {

            val cameraIds = cameraManager.cameraIdList
            if (cameraIds.isNotEmpty()) {
                val cameraId = cameraIds[cameraIndex]
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                        ?: throw RuntimeException("Cannot get available preview/video sizes")

                sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
                sensorArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
                val maxRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)
                // At least one AF region means focus rectangles can be sent.
                focusAreaSupported = maxRegions >= 1
                val videoSizes = map.getOutputSizes(MediaRecorder::class.java)
                // First 4:3 size no larger than 1080 on its short side
                videoSize = videoSizes.firstOrNull {
                    // Example: 1440x1080 gives 1080 * 4 / 3 = 1440, and 1080 <= 1080, so it
                    // matches. 1920x1080 fails because 1440 != 1920. Portrait sizes swap the roles
                    // of the sides. If nothing matches, the last size in the list is used.
                    if (it.width > it.height) {
                        it.width == it.height * 4 / 3 && it.height <= 1080
                    } else {
                        it.height == it.width * 4 / 3 && it.width <= 1080
                    }
                } ?: videoSizes[videoSizes.size - 1]

                val previewSizes = map.getOutputSizes(SurfaceTexture::class.java)
                // The preview shares videoSize's aspect ratio, so the preview shows the same
                // framing as the recording.
                previewSize = chooseSize(previewSizes, width, height, videoSize)
                val vLp = textureView.layoutParams as ConstraintLayout.LayoutParams
                // The layout ratio follows the preview's aspect, with the sides swapped in
                // portrait. A 1920x1440 preview yields "0.75", a view three quarters as wide as it
                // is tall.
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    vLp.dimensionRatio = "${previewSize.width.toFloat() / previewSize.height.toFloat()}"
                } else {
                    vLp.dimensionRatio = "${previewSize.height.toFloat() / previewSize.width.toFloat()}"
                }
                textureView.layoutParams = vLp
                applyTransform(width, height)
                // Opening is asynchronous; cameraStateCallback continues with startPreview once
                // the device is ready.
                cameraManager.openCamera(cameraId, cameraStateCallback, null)
            }

        } catch (e: CameraAccessException) {
            XlogManager.logInfo("video_open", e.message)
            Toast.makeText(this, "Can't access the camera", Toast.LENGTH_SHORT).show()
        } catch (e: RuntimeException) {
            XlogManager.logInfo("video_open", e.message)
            if (e.message != null) {
                Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Keeps sizes whose shorter side is at least the view width, whose longer side is at least the
     * view height, and whose height equals width * h / w in integer arithmetic. It returns the
     * smallest of these by CompareSizesByArea, or the first offered size when none qualifies.
     * Example: for a 1080x1920 view and videoSize 1440x1080, 1920x1440 qualifies, since 1440 >=
     * 1080, 1920 >= 1920 and 1920 * 1080 / 1440 = 1440.
     */
    private fun chooseSize(choices: Array<Size>, width: Int, height: Int, aspectRatio: Size): Size {
        val w = aspectRatio.width
        val h = aspectRatio.height
        val bigEnough = ArrayList<Size>()
        for (option in choices) {
            var verifyWidth = false
            if (option.width > option.height) {
                if (option.height >= width && option.width >= height) {
                    verifyWidth = true
                }

            } else {
                if (option.width >= width && option.height >= height) {
                    verifyWidth = true
                }
            }
            if (option.height == option.width * h / w && verifyWidth) {
                bigEnough.add(option)
            }
        }
        return if (bigEnough.isNotEmpty()) {
            Collections.min(bigEnough, CompareSizesByArea())
        } else {
            choices[0]
        }
    }

    /**
     * The matrix is built only for display rotations 90 and 270; any other rotation applies an
     * identity matrix. The buffer rectangle takes the preview size with sides swapped and is
     * centred on the view and mapped onto it. It is then scaled by the larger of the two ratios to
     * fill the view and rotated by 90 * (rotation - 2) degrees: -90 for ROTATION_90 and 90 for
     * ROTATION_270.
     */
    private fun applyTransform(width: Int, height: Int) {
        val rotation = windowManager.defaultDisplay.rotation
        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val bufferRect = RectF(0f, 0f, previewSize.height.toFloat(), previewSize.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            val scale = Math.max(
                    height.toFloat() / previewSize.height,
                    width.toFloat() / previewSize.width)
            matrix.postScale(scale, scale, centerX, centerY)
            matrix.postRotate((90 * (rotation - 2)).toFloat(), centerX, centerY)
        }
        textureView.setTransform(matrix)
    }

    /**
     * Toggles hint, cancel, record and album together; callers handle the reverse button
     * separately.
     */
    private fun setControlsVisible(visible: Boolean) {
        for (view in listOf<View>(tv_hint, tv_cancel, iv_record, iv_album)) {
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Use and rerecord are shown only after a recording stops.
     */
    private fun setRecordButtonsVisible(visible: Boolean) {
        for (view in listOf<View>(tv_use, tv_rerecord)) {
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The UI reset always happens, even when the method returns early because the camera or
     * texture is not ready. onOpened calls it again once the device is open. Any running session
     * is closed explicitly before the new one is created.
     */
    private fun startPreview() {
        progressBar.progress = 0
        iv_reverse.visibility = View.VISIBLE
        setControlsVisible(true)
        setRecordButtonsVisible(false)
        if (cameraDevice == null || !textureView.isAvailable) {
            return
        }
        stopPreviewSession()
        val surfaces = listOf(createPreviewSurface())
        cameraDevice!!.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(cameraCaptureSession: CameraCaptureSession?) {
                // The record button is bound only once a session exists.
                bindRecordButton()
                captureSession = cameraCaptureSession
                applyPreviewSettings()
            }

            override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession?) {
                Toast.makeText(this@VideoRecordActivity, "createCaptureSession onConfigureFailed", Toast.LENGTH_SHORT).show()
            }
        }, null)
    }

    /**
     * Builds a fresh preview-template builder and a surface whose buffer matches previewSize, and
     * adds that surface as the builder's target.
     */
    private fun createPreviewSurface(): Surface {
        try {
            previewRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        } catch (e: Exception) {
            finish()
        }

        val texture = textureView.surfaceTexture
        texture.setDefaultBufferSize(previewSize.width, previewSize.height)
        val surface = Surface(texture)
        previewRequestBuilder.addTarget(surface)
        return surface
    }

    /**
     * Applies auto control and auto focus to the current builder, whether preview or record, and
     * makes it the session's repeating request. With no camera device it does nothing.
     */
    private fun applyPreviewSettings() {
        try {
            if (cameraDevice == null) {
                return
            }

            previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO)
            val updateRequest = previewRequestBuilder.build()
            captureSession?.setRepeatingRequest(updateRequest, object : CameraCaptureSession.CaptureCallback() {}, null)
        } catch (e: CameraAccessException) {
            XlogManager.logInfo("video_update", e.message)
            Toast.makeText(this, "Can not access camera ", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Exceptions from stopping or closing are logged, and the field is cleared regardless, so
     * later calls see no session.
     */
    private fun stopPreviewSession() {
        try {
            // Stop receiving camera images
            captureSession?.stopRepeating()
            captureSession?.close()
        } catch (e: Exception) {
            XlogManager.logInfo("video_closepre", e.message)
            e.printStackTrace()
        }

        captureSession = null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_record
    }

    override fun shouldUseStatusBarLayout(): Boolean {
        return false
    }

    /**
     * Receives the per-second counts from startProgressTimer.
     */
    inner class ProgressObserver : DisposableObserver<Any>() {
        override fun onNext(o: Any) {
            val progress = o as Int
            updateProgress(progress)
        }

        fun updateProgress(i: Int) {
            progressBar.progress = i
        }

        override fun onError(e: Throwable) {
            XlogManager.logInfo("video_progress", e.message)
        }

        /**
         * Runs whenever the timer stream completes. A count below 2 means the clip lasted under
         * about two seconds, and a toast asks for a longer one before recording stops.
         */
        override fun onComplete() {
            if (progressBar.progress < 2) {
                Toast.makeText(this@VideoRecordActivity, "This video is too short.\nPlease record a video over 2 seconds.", Toast.LENGTH_SHORT).show()
            }
            stopRecording()
        }
    }

    /**
     * Set by bindRecordButton, and null until the first preview session is configured.
     */
    private var recordClicks: Observable<Boolean>? = null

    /**
     * onOpened stores the device and, unless the screen is finishing, starts the preview and
     * reapplies the transform at the view's current size. A disconnect closes and clears the
     * device; an error does the same and also finishes the screen.
     */
    private val cameraStateCallback: CameraDevice.StateCallback = object : CameraDevice.StateCallback() {
        override fun onDisconnected(currentCameraDevice: CameraDevice?) {
            currentCameraDevice?.close()
            cameraDevice = null
        }

        override fun onError(currentCameraDevice: CameraDevice?, error: Int) {
            Toast.makeText(this@VideoRecordActivity, "Open camera error", Toast.LENGTH_SHORT).show()
            currentCameraDevice?.close()
            cameraDevice = null
            finish()
        }

        override fun onOpened(currentCameraDevice: CameraDevice?) {
            cameraDevice = currentCameraDevice
            if (!isFinishing) {
                startPreview()
                applyTransform(textureView.width, textureView.height)
            }
        }
    }

    /**
     * Opens the camera once the TextureView's surface exists and recomputes the transform when its
     * size changes. Returning true from onSurfaceTextureDestroyed lets the TextureView release the
     * surface texture itself.
     */
    private val textureListener: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
            openCamera(width, height)
        }

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
            applyTransform(width, height)
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {

        }
    }

    /**
     * Any completed capture clears focusing. Only the tagged focus capture restores the repeating
     * preview, with the trigger set back to idle and the tag removed. A failed capture only clears
     * focusing.
     */
    private val captureCallback: CameraCaptureSession.CaptureCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(session: CameraCaptureSession?, request: CaptureRequest?, result: TotalCaptureResult?) {
            super.onCaptureCompleted(session, request, result)
            focusing = false
            val afTag = request?.tag
            if (FOCUS_TAG == afTag) {
                previewRequestBuilder.setTag(null)
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE)
                captureSession?.setRepeatingRequest(previewRequestBuilder.build(), null, null)
            }
        }

        override fun onCaptureFailed(session: CameraCaptureSession?, request: CaptureRequest?, failure: CaptureFailure?) {
            super.onCaptureFailed(session, request, failure)
            focusing = false
        }
    }

    companion object {
        /**
         * Tag set on the focus trigger request and matched in captureCallback.
         */
        private const val FOCUS_TAG = "FOCUS_TAG"
        /**
         * Sensor angles in degrees that select the orientation hint table in prepareRecorder.
         */
        private const val SENSOR_ORIENTATION_DEFAULT_DEGREES = 90
        private const val SENSOR_ORIENTATION_INVERSE_DEGREES = 270
    }
}
