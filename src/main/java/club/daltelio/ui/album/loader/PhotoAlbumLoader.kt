/*
 * Queries the device's external image store through a support CursorLoader, newest first by date
 * added, and turns the rows into PhotoInfo items. loadAlbums stores the listener and restarts the
 * loader. When the cursor arrives, loadPhotos filters the rows and reports either the list or an
 * empty result to that listener.
 */
package club.daltelio.ui.album.loader

import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.FragmentActivity
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import club.daltelio.ui.album.model.PhotoInfo

class PhotoAlbumLoader(val activity: FragmentActivity) {

    /**
     * Replaced on each loadAlbums call, so only the latest caller hears back; loadPhotos asserts
     * it is non-null, which holds because it is set before the loader starts.
     */
    private var listener: OnLoadAlbumListener? = null

    fun loadAlbums(selection: String?, listener: OnLoadAlbumListener) {
        this.listener = listener
        // The id is fixed at 1, so a second call drops the running query and starts a fresh one
        // with the new selection instead of reusing cached rows.
        activity.supportLoaderManager.restartLoader(1, Bundle(), object : LoaderManager.LoaderCallbacks<Cursor> {
            override fun onLoaderReset(loader: Loader<Cursor>) {

            }

            override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
                loadPhotos(loader, cursor)
            }

            override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
                // The selection is passed with no arguments, and the sort uses projection[2], the
                // date-added column, in descending order.
                return CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection, null, projection[2] + " DESC")
            }

        })
    }


    private fun loadPhotos(loader: Loader<Cursor>, cursor: Cursor?) {
        val data = ArrayList<PhotoInfo>()
        // A null or zero-row cursor skips the loop and falls through to onAlbumEmpty.
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val photoPath = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]))
                val photoName = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]))
                val dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]))
                val photoSize = cursor.getInt(cursor.getColumnIndexOrThrow(projection[4]))
                val photoMimeType = cursor.getString(cursor.getColumnIndexOrThrow(projection[5]))
                val width = cursor.getInt(cursor.getColumnIndexOrThrow(projection[6]))
                val height = cursor.getInt(cursor.getColumnIndexOrThrow(projection[7]))
                // True only when the size exceeds 5 * 1024 = 5120 bytes, so a 4000-byte image is
                // dropped and a 6000-byte one is kept.
                val lessThanMax = photoSize > 5 * 1024
                // Rows missing a path, name or MIME type are skipped.
                if (photoName != null && photoPath != null && photoMimeType != null) {
                    val photo = PhotoInfo(photoPath, photoName, dateAdded, photoMimeType, photoSize, width, height)
                    // Only these JPEG and PNG MIME strings pass, so a GIF row is dropped even if
                    // it is large enough.
                    if (lessThanMax && (photoMimeType == "image/jpeg" || photoMimeType == "image/png" || photoMimeType == "image/jpg")) {
                        data.add(photo)
                    }
                }
            } while (cursor.moveToNext())

        }
        // Exactly one of the two callbacks fires per load.
        if(data.isNotEmpty()) {
            listener!!.onAlbumLoaded(data)
        } else{
            listener!!.onAlbumEmpty()
        }
    }

    interface OnLoadAlbumListener {
        fun onAlbumLoaded(data : ArrayList<PhotoInfo>)
        fun onAlbumEmpty()
    }

    companion object {
        /**
         * Column order matters because loadPhotos reads columns by index into this array.
         */
        private val projection = arrayOf(
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT)
    }

}
