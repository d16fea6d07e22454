/*
 * Lets the user pick a local video from a four-column grid, or record one, and passes the choice
 * on as a sticky EventBus VideoItem. readIntentExtras must have created the loader and permission
 * checker before onStart uses them. onStart checks storage permission and loads videos once,
 * guarded by videoLoadStarted. The confirm button is visible only while the adapter reports a
 * selection. A VideoItem is posted on confirm, or after a recording passes the duration checks.
 */
package club.daltelio.ui.video

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.support.v7.widget.GridLayoutManager
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.ui.video.adapter.VideoAdapter
import club.daltelio.ui.video.callback.SelectVideoListener
import club.daltelio.ui.video.decoration.GridSpacingDecoration
import club.daltelio.ui.video.item.VideoItem
import club.daltelio.ui.video.loader.LocalVideoLoader
import club.daltelio.ui.video.loader.PermissionChecker2
import club.daltelio.ui.video.loader.StoragePermissionChecker
import club.daltelio.ui.video.loader.VideoLoader
import club.daltelio.ui.video.model.VideoInfo
import club.daltelio.ui.video.record.VideoRecordActivity
import club.daltelio.widget.CustomTitleLinearLayout
import com.crashlytics.android.Crashlytics
import kotlinx.android.synthetic.main.activity_select_video.*
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.ArrayList

@Route(paths = ["/select_video"])
class SelectVideoActivity : BaseActivity(), SelectVideoListener {
    private var videoAdapter: VideoAdapter? = null
    /**
     * Set once loading begins, so later onStart calls, such as after the permission dialog or
     * recording screen, do not load videos again.
     */
    private var videoLoadStarted = false
    private lateinit var videoLoadPresenter: VideoLoader
    private lateinit var permissionPresenter: PermissionChecker2

    override fun readIntentExtras() {
        videoLoadPresenter = LocalVideoLoader(this)
        // The request code passed here is the one matched in onRequestPermissionsResult.
        permissionPresenter = StoragePermissionChecker(this, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_SELECT_VIDEO)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_video
    }

    override fun onPostInit() {
        setupRecyclerView()
        setupTitleBar()
    }

    private fun setupTitleBar() {
        custom_title.setRightView(R.layout.view_confirm_btn)
        // Confirm stays hidden until onVideoSelectionChanged reports a selection.
        custom_title.setRightVisible(false)
        custom_title.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                finish()
            }

            override fun onRightClicked() {
                // A VideoItem is posted only for a non-null selection; the screen closes either
                // way, so confirming with nothing selected just exits.
                if (videoAdapter?.getSelectedVideo() != null) {
                    EventBus.getDefault().postSticky(VideoItem(videoAdapter?.getSelectedVideo()!!))
                }
                finish()
            }
        })
    }

    private fun setupRecyclerView() {
        val gridLayoutManager = GridLayoutManager(this, 4)
        photo_recycler_view.layoutManager = gridLayoutManager
        videoAdapter = VideoAdapter(this, this)
        photo_recycler_view.addItemDecoration(GridSpacingDecoration())
        photo_recycler_view.adapter = videoAdapter
    }

    override fun onStart() {
        super.onStart()
        if (!videoLoadStarted) {
            checkPermission()
        }
    }

    private fun checkPermission() {
        // When this returns true, loading waits for onRequestPermissionsResult; otherwise videos
        // load immediately.
        if (permissionPresenter.requestStoragePermission()) {
            return
        }
        loadVideos()
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_SELECT_VIDEO) {
            // Grant state is read back for WRITE_EXTERNAL_STORAGE rather than taken from
            // grantResults; if it is not granted, the screen closes.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadVideos()
            } else {
                finish()
            }
        }
    }

    private fun loadVideos() {
        videoLoadStarted = true
        videoLoadPresenter.loadVideos(null, null, object : LocalVideoLoader.OnLoadVideoListener {
            override fun onVideosLoaded(videos: ArrayList<VideoInfo>) {
                // Loaded videos are appended, then the whole list is refreshed.
                videoAdapter?.addVideos(videos)
                videoAdapter?.notifyDataSetChanged()
            }

            // With no videos, the grid simply stays empty.
            override fun onNoVideos() {

            }
        })
    }

    override fun onVideoSelectionChanged(selected: Boolean) {
        custom_title.setRightVisible(selected)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CODE_RECORD_VIDEO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    // The recorder returns the file path in the "videoPath" extra; with no path,
                    // nothing happens.
                    val path = data.getStringExtra("videoPath")
                    if (path != null) {
                        val videoFile = File(path)
                        val retriever = MediaMetadataRetriever()
                        // The new file is announced to the media scanner before its metadata is
                        // read.
                        notifyMediaScanner(videoFile)
                        retriever.setDataSource(videoFile.absolutePath)

                        val orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                        var width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                        var height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                        // If duration metadata is missing, toLong throws and the catch below logs
                        // it without closing the screen.
                        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
                        val fileName = videoFile.name

                        // Rotations of 90 or 270 degrees swap the dimensions, e.g. 1920x1080 at 90
                        // becomes width 1080, height 1920.
                        if (orientation != null && (orientation.toInt() % 180 == 90)) {
                            val temp = width
                            width = height
                            height = temp
                        }

                        val videoInfo = VideoInfo(path, fileName, duration = duration, width = width.toInt(), height = height.toInt())

                        // Duration is in milliseconds; 2000 to 60000 inclusive is accepted, so
                        // 1500 shows the too-short toast and 60001 the too-long one, both keeping
                        // the screen open.
                        if(videoInfo.duration < 2000){
                            ToastUtils.showToastResource(R.string.video_short)
                            return
                        }else if(videoInfo.duration > 60 * 1000){
                            ToastUtils.showToastResource(R.string.video_long)
                            return
                        }
                        // A sticky post lets a subscriber that registers after this screen closes
                        // still receive the video.
                        EventBus.getDefault().postSticky(VideoItem(videoInfo))
                        finish()
                    }
                } catch (e: Exception) {
                    // Any failure while reading the recording is logged to Crashlytics, and the
                    // screen stays open.
                    Crashlytics.logException(e)
                }
            }
        }
    }

    private fun notifyMediaScanner(file: File?) {
        if (file == null) {
            return
        }
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        // The scanner broadcast carries a file Uri for the recorded video.
        val contentUri = Uri.fromFile(file)
        intent.data = contentUri
        sendBroadcast(intent)
    }

    override fun onRecordVideo() {
        val intent = Intent(this, VideoRecordActivity::class.java)
        // The result comes back to onActivityResult under CODE_RECORD_VIDEO.
        startActivityForResult(intent, CODE_RECORD_VIDEO)
    }

    companion object {

        /**
         * Request codes stay distinct so permission and recording results are not confused.
         */
        private const val PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_SELECT_VIDEO = 100

        private const val CODE_RECORD_VIDEO = 101
    }
}
