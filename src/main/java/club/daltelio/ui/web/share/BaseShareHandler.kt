/*
 * Turns a JSON share request from a web page into a share action: shareFromJson parses it into
 * ShareContent and validates it. Image shares then go through a permission request before
 * shareByType dispatches them. Text shares go straight to the subclass's shareText. Image shares
 * have ShareImageHelper prepare bitmaps on a background task, then reach the subclass's
 * shareWithImages. Outcomes travel through the NoOpShareCallback passed in.
 */
package club.daltelio.ui.web.share

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.system.ShareImageHelper
import club.daltelio.ui.share.NoOpShareCallback
import club.daltelio.ui.share.model.ShareContent
import club.daltelio.ui.web.bridge.PermissionHandler

abstract class BaseShareHandler<T>(view: BaseWebView?) : ShareResultReporter<T>(view) {

    /**
     * A null or empty jsonParams returns without touching shareListener, so nothing is reported.
     * Unparseable JSON reports error -2, and a type other than 0, 1 or 2 is ignored.
     */
    fun shareFromJson(activity: Activity, jsonParams: String?, shareListener: NoOpShareCallback) {
        if (!TextUtils.isEmpty(jsonParams)) {
            val shareContent = JsonUtils.getInstance().fromJsonClass(jsonParams, ShareContent::class.java)
            if (shareContent == null) {
                shareListener.onError(-2, FFApplication.instance.getString(R.string.share_failed))
                return
            }
            when (shareContent.type) {
                0 -> {
                    shareByType(activity, shareContent, shareListener)
                }
                2, 1 -> {
                    // A null images_url counts as size 0, so both null and empty lists fail with
                    // -2 before any permission prompt.
                    if ((shareContent.images_url?.size ?: 0) == 0) {
                        shareListener.onError(-2, FFApplication.instance.getString(R.string.share_failed_data_error))
                        return
                    }
                    // Images must be saved before sharing, so storage permission is requested first
                    requestPermission(activity, object : PermissionHandler.PermissionCallback {
                        override fun onGranted() {
                            shareByType(activity, shareContent, shareListener)
                        }

                        override fun onDenied() {
                        }

                        override fun onNeverAskAgain() {
                        }
                    })
                }
                else -> {}
            }
        }
    }

    private fun shareByType(activity: Activity, shareContent: ShareContent, listener: NoOpShareCallback) {
        when (shareContent.type) {
            0 -> shareText(activity, shareContent, listener)
            // shareWithImages runs on whatever thread ShareImageHelper calls onComplete on, not
            // necessarily the caller's.
            2, 1 -> TaskRunner.postBackground(object : Runnable {
                override fun run() {
                    ShareImageHelper.getInstance().handleShare(activity, shareContent, object : ShareImageHelper.ShareImageListener {
                        override fun onComplete(bitmapList: List<Bitmap>) {
                            shareWithImages(activity, shareContent, bitmapList, listener)
                        }

                        override fun onProgress(current: Int, total: Int) {

                        }
                    })
                }
            })
        }
    }

    abstract fun shareWithImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: NoOpShareCallback)

    abstract fun shareText(activity: Activity, shareContent: ShareContent, shareListener: NoOpShareCallback)

    /**
     * Subclasses that override these two properties pass them to SocialShareHelper alongside the
     * content.
     */
    open val notInstalledMessage: String
        get() = ""

    open val packageName: String
        get() = ""

    companion object
}
