/*
 * Launches the Twitter composer for a text-and-link share or for a share with one saved image, and
 * reports the outcome to an optional ShareListener. Each method builds a TweetComposer intent and
 * starts it through ActivityResultLauncher with request code 100. The returned result or error is
 * routed into small Consumer classes that turn it into listener calls. A malformed link or a
 * failed launch is always reported as error code -2 with SocialShareHelper.shareFailedMessage.
 */
package club.daltelio.ui.share

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.support.v4.content.FileProvider
import club.daltelio.baselibrary.result.ActivityResultInfo
import club.daltelio.baselibrary.result.ActivityResultLauncher
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.system.ShareImageHelper
import club.daltelio.ui.share.listener.ShareListener
import club.daltelio.ui.share.model.ShareContent
import com.blankj.utilcode.util.LogUtils
import com.crashlytics.android.Crashlytics
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import io.reactivex.functions.Consumer
import java.io.File
import java.net.MalformedURLException
import java.net.URL

object ShareHelper {

    @SuppressLint("CheckResult")
    @Synchronized
    fun shareToTwitter(activity: Activity, shareContent: ShareContent, listener: ShareListener?) {
        listener?.onStart()
        try {
            val tweetIntent = TweetComposer.Builder(activity)
                    .text(shareContent.content)
                    .url(URL(shareContent.content_url)).createIntent()
            // Throws a ClassCastException, which is not caught here, unless activity is a
            // BaseActivity; any result that comes back goes to ShareSuccessLogger.
            ActivityResultLauncher((activity as BaseActivity) as FragmentActivity)
                    .startForResult(tweetIntent, 100)
                    .subscribe(ShareSuccessLogger(listener), ShareErrorReporter(listener))
        } catch (e: MalformedURLException) {
            listener?.onError(-2, SocialShareHelper.shareFailedMessage)
            LogUtils.e("share twitter", "error creating tweet intent", e)
        }

    }

    /**
     * Turns a launch or result failure into error -2 and records the throwable with Crashlytics.
     */
    private class ShareErrorReporter(private val listener: ShareListener?) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            listener?.onError(-2, SocialShareHelper.shareFailedMessage)
            Crashlytics.logException(t)
        }
    }

    /**
     * Logs the returned result and always answers with onCancel, never onFinish.
     */
    private class ShareSuccessLogger(private val listener: ShareListener?) : Consumer<ActivityResultInfo> {
        override fun accept(result: ActivityResultInfo?) {
            LogUtils.d(" twitter share callback ", result)
            listener?.onCancel()
        }
    }

    @SuppressLint("CheckResult")
    @Synchronized
    fun shareImagesToTwitter(activity: Activity, shareContent: ShareContent, bitmaps: List<Bitmap>, listener: ShareListener?) {
        val imagePaths = shareContent.images_url
        val bundle = shareContent.type
        val files = ArrayList<Uri>()
        imagePaths?.let {
            for (key in imagePaths) {
                val path = ShareImageHelper.getInstance().findSavedImagePath(activity,
                        bundle, key)
                // Keys with no saved path are skipped, and a file that FileProvider cannot map is
                // logged and skipped too.
                if (StringUtils.isNotEmpty(path)) {
                    try {
                        val imageFile = File(path)
                        // The authority must match a FileProvider declared for the app, or
                        // getUriForFile throws and the file is dropped.
                        val uri = FileProvider.getUriForFile(activity, "club.daltelio.fileprovider", imageFile)
                        files.add(uri)
                    } catch (e: Exception) {
                        LogUtils.e("share exception", e)
                    }

                }
            }
        }
        // Example: three keys with only one saved file give one Uri and the share proceeds; zero
        // saved files report error -2 and return.
        if (files.isEmpty()) {
            listener?.onError(-2, SocialShareHelper.shareFailedMessage)
            return
        }
        try {
            val tweetIntent = TweetComposer.Builder(activity)
                    .text(shareContent.content)
                    .url(URL(shareContent.content_url))
                    .image(files[0]).createIntent()
            ActivityResultLauncher((activity as BaseActivity) as FragmentActivity)
                    .startForResult(tweetIntent, 100)
                    .subscribe(ShareSuccessNotifier(listener), ShareErrorHandler(listener))
        } catch (e: MalformedURLException) {
            listener?.onError(-2, SocialShareHelper.shareFailedMessage)
            LogUtils.e("share exception", "error creating tweet intent", e)
        }

    }

    private class ShareErrorHandler(private val listener: ShareListener?) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            listener?.onError(-2, SocialShareHelper.shareFailedMessage)
            Crashlytics.logException(t)
        }
    }

    /**
     * Same as ShareSuccessLogger, except that it notifies the listener before logging.
     */
    private class ShareSuccessNotifier(private val listener: ShareListener?) : Consumer<ActivityResultInfo> {
        override fun accept(result: ActivityResultInfo?) {
            listener?.onCancel()
            LogUtils.d("twitter share callback ", result)
        }
    }


}
