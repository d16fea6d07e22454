/*
 * Loads local videos from MediaStore's external video table through a support CursorLoader
 * registered on the activity under id 1, newest first by date added. When the cursor arrives, a
 * row is kept only if it is an existing video/mp4 file larger than 5 KB. Its width and height are
 * then corrected using the rotation read with MediaMetadataRetriever. The result goes to the
 * listener passed to loadVideos, either as a non-empty list or as onNoVideos.
 */
package club.daltelio.ui.video.loader

import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.FragmentActivity
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.ui.video.model.VideoInfo
import com.crashlytics.android.Crashlytics
import java.io.File

class LocalVideoLoader(val context: FragmentActivity) : VideoLoader {

    companion object {

        /**
         * Rows are read by position in this array, so reordering it changes which column each
         * field comes from. Index 2 is the sort key, 4 the size, 5 the duration, and 7 and 8 the
         * raw width and height.
         */
        private val PROJECTION = arrayOf(
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT)
    }

    interface OnLoadVideoListener {

        fun onVideosLoaded(videos: ArrayList<VideoInfo>)

        fun onNoVideos()
    }

    private var listener: OnLoadVideoListener? = null

    override fun loadVideos(selection: String?, selectionArgs: Array<String>?, onLoadVideoListener: OnLoadVideoListener) {
        this.listener = onLoadVideoListener

        // restartLoader with the fixed id 1 discards any earlier query under that id, so a new
        // selection replaces the previous results instead of reusing them.
        context.supportLoaderManager.restartLoader(1, Bundle(), object : LoaderManager.LoaderCallbacks<Cursor> {

            override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
                // selection and selectionArgs pass straight into the query. Null for both returns
                // every external video, ordered by DATE_ADDED descending.
                return CursorLoader(context,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        PROJECTION,
                        selection,
                        selectionArgs,
                        PROJECTION[2] + " DESC")
            }

            override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
                val videos = arrayListOf<VideoInfo>()

                // A null cursor or an empty one falls through to onNoVideos.
                data?.let {
                    if (data.count > 0) {
                        data.moveToFirst()
                        do {
                            var width: Int
                            var height: Int
                            val path: String? = data.getString(data.getColumnIndexOrThrow(PROJECTION[0]))
                            val fileName: String? = data.getString(data.getColumnIndexOrThrow(PROJECTION[1]))
                            val time = data.getLong(data.getColumnIndexOrThrow(PROJECTION[2]))
                            val fileSize = data.getInt(data.getColumnIndexOrThrow(PROJECTION[4]))
                            val duration = data.getLong(data.getColumnIndexOrThrow(PROJECTION[5]))
                            val mimeType = data.getString(data.getColumnIndexOrThrow(PROJECTION[6]))
                            width = data.getInt(data.getColumnIndexOrThrow(PROJECTION[7]))
                            height = data.getInt(data.getColumnIndexOrThrow(PROJECTION[8]))
                            // The threshold is 5 * 1024 = 5120 bytes, so a file of exactly 5120
                            // bytes is rejected.
                            var isFiterFileSize = fileSize > 5 * 1024
                            // Rows without a path or name, of any other MIME type, or whose file
                            // is not on disk are skipped before any metadata is opened.
                            if (path != null && fileName != null && mimeType == "video/mp4" && File(path).exists()) {
                                // 根据旋转角度调整视频的宽高
                                val mmr = MediaMetadataRetriever()
                                try {
                                    mmr.setDataSource(path)
                                    val oritationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                                    // This swap pairs with the reversed order at the VideoInfo
                                    // call. Raw 1920x1080 with rotation 0 is swapped and then
                                    // stored as width 1920, height 1080. Rotation 90 or 270 skips
                                    // the swap and is stored as width 1080, height 1920.
                                    if (oritationStr == null || oritationStr.toInt() % 180 != 90) {
                                        // height.apply returns the old height after its block
                                        // assigns the old width to height, so the two values trade
                                        // places in one expression.
                                        width = height.apply { height = width }
                                    }
                                } catch (e: Exception) {
                                    XlogManager.logInfo("video_load", e.message)
                                    Crashlytics.logException(e)
                                    // If the file cannot be read or the rotation string is not a
                                    // number, the row is treated as unrotated and is still kept.
                                    width = height.apply { height = width }
                                } finally {
                                    // Released in finally, so each row's retriever is freed
                                    // whether or not setDataSource threw.
                                    mmr.release()
                                }
                                //只收大于5K的视频
                                if (isFiterFileSize) {
                                    // Passes height into the width parameter and width into
                                    // height, which undoes the swap for unrotated videos.
                                    val videoInfo = VideoInfo(path, fileName, time, mimeType, duration, fileSize, height, width)
                                    videos.add(videoInfo)
                                }
                            }
                        } while (data.moveToNext())
                    }
                }

                // Exactly one of the two callbacks fires per load, after all rows are processed.
                if (videos.isNotEmpty()) {
                    onLoadVideoListener.onVideosLoaded(videos)
                } else {
                    onLoadVideoListener.onNoVideos()
                }
            }

            override fun onLoaderReset(loader: Loader<Cursor>) {

            }
        })
    }
}
