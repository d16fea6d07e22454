/*
 * Hands share content from an activity to other apps in three ways: plain-text or image intents
 * aimed at one package, Facebook link and photo dialogs, and Messenger links or photos. Each
 * public method reports through an optional ShareListener, usually calling onStart before handing
 * off and onError with a code and message when it fails. Dialog paths register a nested
 * FacebookCallback on the caller's CallbackManager, so results arrive later through that manager.
 * Those callbacks turn SDK success into onCancel and SDK cancel into onFinish. Intent paths call
 * onCancel as soon as the target activity starts.
 */
package club.daltelio.ui.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.analytics.ExceptionReporter
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.utils.UriEncodeUtils
import club.daltelio.system.ShareImageHelper
import club.daltelio.ui.share.listener.ShareListener
import club.daltelio.ui.share.model.ShareContent
import com.crashlytics.android.Crashlytics
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.ShareMessengerGenericTemplateContent
import com.facebook.share.model.ShareMessengerGenericTemplateElement
import com.facebook.share.model.ShareMessengerURLActionButton
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.MessageDialog
import com.facebook.share.widget.ShareDialog

object SocialShareHelper {

    /**
     * Resolved from application resources on every read, so it always reflects the current locale.
     */
    private val messengerNotInstalledMessage: String
        get() = FFApplication.getInstance().getString(R.string.messenger_not_install)

    /**
     * Public because the nested callbacks and other callers use it as the fallback error text.
     */
    val shareFailedMessage: String
        get() = FFApplication.getInstance().getString(R.string.share_failed)

    /**
     * Only NameNotFoundException is turned into false; any other exception from the package
     * manager propagates to the caller.
     */
    private fun isPackageInstalled(context: Context, packagename: String): Boolean {
        try {
            context.packageManager.getPackageInfo(packagename, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

        return true
    }

    /**
     * Shares content_url, not content, as text/plain to one package through a chooser.
     */
    fun shareTextToPackage(activity: Activity, packagename: String, notExistPrompt: String, shareContent: ShareContent, listener: ShareListener?) {
        // A missing package gives a toast and onError(-2) with no preceding onStart.
        if (!isPackageInstalled(FFApplication.getInstance(), packagename)) {
            ToastUtils.showToast(notExistPrompt)
            if (listener != null) {
                listener.onError(-2, notExistPrompt)
            }
            return
        }

        if (listener != null) {
            listener.onStart()
        }
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, shareContent.content_url)
        intent.type = "text/plain"
        // The package is set only when non-empty, which limits the chooser to that single app.
        if (StringUtils.isNotEmpty(packagename)) {
            intent.`package` = packagename
        }

        try {
            // startActivity failures such as ActivityNotFoundException fall into the generic catch
            // below.
            activity.startActivity(Intent.createChooser(intent, FFApplication.getInstance().resources.getString(R.string.share_to)))
            // Success is reported as onCancel once the chooser is launched, because no result
            // comes back from the target app.
            if (listener != null) {
                listener.onCancel()
            }
        } catch (e: Exception) {
            // Reports the caller's prompt text rather than the exception message.
            ExceptionReporter.reportUnloadException(notExistPrompt)
            e.printStackTrace()
            if (listener != null) {
                listener.onError(-2, notExistPrompt)
            }
        }

    }

    fun shareImagesToPackage(activity: Activity, packagename: String, notExistPrompt: String, shareContent: ShareContent, listener: ShareListener?) {
        if (!isPackageInstalled(FFApplication.getInstance(), packagename)) {
            ToastUtils.showToast(notExistPrompt)
            if (listener != null) {
                listener.onError(-2, notExistPrompt)
            }
            return
        }

        val intent = Intent()
        intent.action = Intent.ACTION_SEND

        val imagesUrl = shareContent.images_url
        val type = shareContent.type


        val uriList = ArrayList<Uri>()
        if(imagesUrl != null) {
            for (url in imagesUrl) {
                // Lookups depend on the content type. A URL with no saved file is skipped, so
                // three URLs with one saved file give a one-element list.
                val path = ShareImageHelper.getInstance().findSavedImagePath(activity, type, url)
                if (StringUtils.isNotEmpty(path)) {
                    // Builds a file URI directly from the returned path string.
                    val imageUri = Uri.parse("file://" + path)
                    uriList.add(imageUri)
                }
            }
        }
        // A null images_url or no resolved files ends here with onError and no onStart. Unlike the
        // missing-package case, no toast is shown.
        if (uriList.isEmpty()) {
            if (listener != null) {
                listener.onError(-2, notExistPrompt)
            }
            return
        }

        if (listener != null) {
            listener.onStart()
        }

        // is_extra_text is nullable, so only an explicit true adds the text here.
        if (shareContent.is_extra_text == true) {
            intent.putExtra(Intent.EXTRA_TEXT, shareContent.content)
        }


        //支持批量分享的功能
        if (uriList.size == 1) {
            // Exactly one file goes as a single EXTRA_STREAM Uri with content as text. Two or more
            // go as a list under the same key.
            intent.putExtra(Intent.EXTRA_TEXT, shareContent.content)
            intent.putExtra(Intent.EXTRA_STREAM, uriList[0])
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
        }
        intent.type = "image/*"
        if (StringUtils.isNotEmpty(packagename)) {
            intent.`package` = packagename
        }


        try {
            activity.startActivity(Intent.createChooser(intent, FFApplication.getInstance().resources.getString(R.string.share_to)))
            if (listener != null) {
                listener.onCancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Here the exception message is reported, or an empty string when it is null.
            ExceptionReporter.reportUnloadException(e.message ?: "")
            //添加有可能分享失败的情况
            if (listener != null) {
                listener.onError(-2, notExistPrompt)
            }
        }

    }

    /**
     * Shows the SDK share dialog for a link. Null title, description or URL become empty strings
     * before building.
     */
    @Synchronized
    fun shareLinkToFacebook(activity: Activity, shareContent: ShareContent, mCallbackManager: CallbackManager, listener: ShareListener?) {
        if (listener != null) {
            listener.onStart()
        }

        val shareDialog = ShareDialog(activity)
        // The callback must be registered before show, so the caller must forward activity results
        // to this CallbackManager for the listener to hear back.
        shareDialog.registerCallback(mCallbackManager, ShareLinkCallback(listener))

        val title = shareContent.title ?: ""
        val description = shareContent.description ?: ""
        val contentUrl = shareContent.content_url ?: ""


        // When the dialog cannot show link content, the listener gets onStart followed immediately
        // by onError.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            try {
                shareDialog.show(ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(description)
                        .setContentUrl(Uri.parse(contentUrl))
                        .setQuote(shareContent.quote)
                        .build())
            } catch (e: Exception) {
                // Catches failures from building or showing the content, preferring the exception
                // message.
                listener?.onError(-2, e.message ?: shareFailedMessage)
            }

        } else {
            listener?.onError(-2, shareFailedMessage)
        }


    }

    /**
     * Adds every supplied bitmap as a photo and shows the SDK share dialog. Results return through
     * SharePhotoCallback.
     */
    @Synchronized
    fun sharePhotosToFacebook(activity: Activity, bitmaps: List<Bitmap>, mCallbackManager: CallbackManager, listener: ShareListener?) {
        if (listener != null) {
            listener.onStart()
        }

        val shareDialog = ShareDialog(activity)
        shareDialog.registerCallback(mCallbackManager, SharePhotoCallback(listener))
        if (ShareDialog.canShow(SharePhotoContent::class.java)) {
            try {
                val builder = SharePhotoContent.Builder()
                for (bitmap in bitmaps) {
                    if (bitmap != null) {
                        val sharePhoto = SharePhoto.Builder()
                                .setBitmap(bitmap)
                                .build()
                        builder.addPhoto(sharePhoto)
                    }
                }
                shareDialog.show(builder.build())
            } catch (e: Exception) {
                // Unlike the link path, photo failures are also sent to ExceptionReporter and
                // printed.
                listener?.onError(-2, e.message ?: shareFailedMessage)
                ExceptionReporter.reportUnloadException(e.message ?: shareFailedMessage)
                e.printStackTrace()
            }
        } else {
            listener?.onError(-2, shareFailedMessage)
        }
    }


    //分享至messenger
    @Synchronized
    fun shareToMessenger(activity: Activity, shareContent: ShareContent, callbackManager: CallbackManager, listener: ShareListener?) {
        // This package check uses error code 202, while every other failure in this object uses
        // -2.
        if (!isPackageInstalled(activity, "com.facebook.orca")) {
            ToastUtils.showToast(messengerNotInstalledMessage)
            listener?.onError(202, messengerNotInstalledMessage)
            return
        }

        if (listener != null) {
            listener.onStart()
        }

        // messagerShowType picks the route. 0 opens the deep-link intent, 1 tries a link dialog
        // with intent fallback, and 2 builds a generic template. Any other value stops after
        // onStart.
        if (shareContent.messagerShowType == 0) {
            shareLinkViaMessengerIntent(activity, shareContent, listener)
        } else {
            val messageDialog = MessageDialog(activity)
            messageDialog.registerCallback(callbackManager, MessengerLinkCallback(listener))

            if (shareContent.messagerShowType == 1) {
                val contentUrl = shareContent.content_url ?: ""
                val quote = shareContent.quote ?: ""

                var messageCanShow = false
                // Availability is checked with ShareDialog's static canShow for link content, then
                // shown through messageDialog.
                if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                    messageCanShow = true
                }

                if (messageCanShow) {
                    try {
                        messageDialog.show(ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(contentUrl))
                                .setQuote(quote)
                                .build())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // If the dialog throws, the same link is retried through the deep-link
                        // intent, so the listener sees no error from this attempt.
                        shareLinkViaMessengerIntent(activity, shareContent, listener)
                    }

                } else {
                    shareLinkViaMessengerIntent(activity, shareContent, listener)
                }

            } else if (shareContent.messagerShowType == 2) {
                // The template's single button opens content_url and is titled with the share
                // title.
                val urlActionButton = ShareMessengerURLActionButton.Builder()
                        .setTitle(shareContent.title)
                        .setUrl(Uri.parse(shareContent.content_url))
                        .build()

                // The element shows title, description and image_url. Uri.parse is applied to
                // image_url exactly as given.
                val templateElement = ShareMessengerGenericTemplateElement.Builder()
                        .setTitle(shareContent.title)
                        .setSubtitle(shareContent.description)
                        .setImageUrl(Uri.parse(shareContent.image_url))
                        .setButton(urlActionButton)
                        .build()


                // setPageId receives content_url.
                val genericTemplateContent = ShareMessengerGenericTemplateContent.Builder()
                        .setPageId(shareContent.content_url)
                        .setGenericTemplateElement(templateElement)
                        .build()

                // When canShow is false nothing is shown and the listener gets no call after
                // onStart.
                if (messageDialog.canShow(genericTemplateContent)) {
                    messageDialog.show(genericTemplateContent)
                }
            }
        }
    }

    //分享照片至messenger
    @Synchronized
    fun sharePhotosToMessenger(activity: Activity, bitmaps: List<Bitmap>, mCallbackManager: CallbackManager, listener: ShareListener?) {
        // Unlike sharePhotosToFacebook, no canShow check is made. Any exception from building or
        // showing goes to onError and ExceptionReporter.
        if (listener != null) {
            listener.onStart()
        }

        val messageDialog = MessageDialog(activity)
        messageDialog.registerCallback(mCallbackManager, MessengerPhotoCallback(listener))
        try {
            val builder = SharePhotoContent.Builder()
            for (bitmap in bitmaps) {
                if (bitmap != null) {
                    val sharePhoto = SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build()
                    builder.addPhoto(sharePhoto)
                }
            }
            messageDialog.show(builder.build())
        } catch (e: Exception) {
            listener?.onError(-2, e.message ?: shareFailedMessage)
            ExceptionReporter.reportUnloadException(e.message ?: shareFailedMessage)
            e.printStackTrace()
        }

    }

    /**
     * Opens a VIEW intent whose link query parameter is content_url encoded by UriEncodeUtils, and
     * reports a launch as onCancel.
     */
    private fun shareLinkViaMessengerIntent(activity: Activity, content: ShareContent, listener: ShareListener?) {
        val contentUrl = content.content_url
        try {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse("fb-messenger://share?link=" + UriEncodeUtils.encode(contentUrl) + "&app_id=YOUR_FACEBOOK_APP_ID")
            activity.startActivity(intent)
            listener?.onCancel()
        } catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException is caught here. It is logged to Crashlytics and
            // turned into onError(-2).
            Crashlytics.logException(e)
            listener?.onError(-2, shareFailedMessage)
        }

    }


    /*-----------------------------------
     *
     * 分享链接的回调
     *
     *-----------------------------------*/
    internal class ShareLinkCallback(private val listener: ShareListener?) : FacebookCallback<Sharer.Result> {

        override fun onSuccess(result: Sharer.Result) {
            handleSuccess(result)
        }

        /**
         * A completed post is forwarded to the listener as onCancel, matching how the intent paths
         * signal hand-off.
         */
        fun handleSuccess(result: Sharer.Result) {
            if (listener != null)
                listener.onCancel()
        }

        /**
         * An SDK cancel becomes onFinish on the listener.
         */
        override fun onCancel() {
            if (listener != null) listener.onFinish()
        }

        /**
         * The error is both reported and forwarded, with shareFailedMessage used when the SDK
         * gives no message.
         */
        override fun onError(error: FacebookException) {
            ExceptionReporter.reportUnloadException(error.message ?: shareFailedMessage)
            listener?.onError(-2, error.message ?: shareFailedMessage)
        }
    }

    /*-----------------------------------
     *
     * 发布照片的回调
     *
     *-----------------------------------*/
    internal class SharePhotoCallback(private val listener: ShareListener?) : FacebookCallback<Sharer.Result> {

        override fun onSuccess(result: Sharer.Result) {
            handleSuccess(result)
        }

        /**
         * Maps photo-share success to onCancel, the same mapping the link callback uses.
         */
        fun handleSuccess(result: Sharer.Result) {
            if (listener != null)
                listener.onCancel()
        }

        /**
         * A cancelled photo share ends with onFinish.
         */
        override fun onCancel() {
            if (listener != null) listener.onFinish()
        }

        override fun onError(error: FacebookException) {
            ExceptionReporter.reportUnloadException(error.message ?: shareFailedMessage)
            listener?.onError(-2, error.message ?: shareFailedMessage)
        }
    }

    /*-----------------------------------
     *
     * 分享链接至messenger的回调
     *
     *-----------------------------------*/
    internal class MessengerLinkCallback(private val listener: ShareListener?) : FacebookCallback<Sharer.Result> {

        /**
         * Parameters here are nullable, so a null result is still forwarded as success.
         */
        override fun onSuccess(result: Sharer.Result?) {
            handleSuccess(result)
        }

        fun handleSuccess(result: Sharer.Result?) {
            if (listener != null)
                listener.onCancel()
        }

        /**
         * A cancelled Messenger link share ends with onFinish.
         */
        override fun onCancel() {
            if (listener != null) listener.onFinish()
        }

        /**
         * Unlike the other callbacks, errors are only forwarded to the listener and not reported.
         * A null exception still yields shareFailedMessage.
         */
        override fun onError(e: FacebookException?) {
            listener?.onError(-2, e?.message ?: shareFailedMessage)
        }
    }

    /**
     * 分享照片至Messenger的回调
     */
    internal class MessengerPhotoCallback(private val listener: ShareListener?) : FacebookCallback<Sharer.Result> {

        override fun onSuccess(result: Sharer.Result) {
            handleSuccess(result)
        }

        /**
         * Messenger photo success is forwarded as onCancel, consistent with the other callbacks.
         */
        fun handleSuccess(result: Sharer.Result) {
            if (listener != null)
                listener.onCancel()
        }

        override fun onCancel() {
            if (listener != null) listener.onFinish()
        }

        /**
         * Reports the failure and forwards it with code -2, falling back to shareFailedMessage.
         */
        override fun onError(e: FacebookException) {
            ExceptionReporter.reportUnloadException(e.message ?: shareFailedMessage)
            listener?.onError(-2, e.message ?: shareFailedMessage)
        }
    }
}
