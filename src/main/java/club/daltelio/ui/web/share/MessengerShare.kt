/*
 * Shares to the com.facebook.orca package. Text goes through SocialShareHelper.shareToMessenger
 * with the CallbackManager. Images go through shareImagesToPackage, using this class's packageName
 * and the string from R.string.messenger_not_install. Both properties are overridden because the
 * package-targeted helper takes them as arguments.
 */
package club.daltelio.ui.web.share

import android.app.Activity
import android.graphics.Bitmap
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.ui.share.NoOpShareCallback
import club.daltelio.ui.share.SocialShareHelper
import club.daltelio.ui.share.listener.ShareListener
import club.daltelio.ui.share.model.ShareContent
import com.facebook.CallbackManager
import com.github.lzyzsd.jsbridge.CallBackFunction

class MessengerShare(private val callbackManager: CallbackManager, webView: BaseWebView) : BaseShareHandler<String?>(webView) {
    override val packageName: String
        get() = "com.facebook.orca"

    override fun handle(baseView: TracedPage, jsonParams: String?, callback: CallBackFunction?) {
        shareFromJson(baseView as Activity, jsonParams, createShareListener(callback, this))
    }

    /**
     * Looked up from resources on every access rather than stored at construction.
     */
    override val notInstalledMessage: String
        get() = FFApplication.instance.getString(R.string.messenger_not_install)


    override fun shareWithImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: NoOpShareCallback) {
        // bitmapList is not forwarded; the helper receives the ShareContent together with the
        // package name and message.
        SocialShareHelper.shareImagesToPackage(activity, packageName, notInstalledMessage, shareContent, shareListener as ShareListener)
    }

    public override fun shareText(activity: Activity, shareContent: ShareContent, shareListener: NoOpShareCallback) {
        // Text shares pass callbackManager, which the package-targeted image call does not take.
        SocialShareHelper.shareToMessenger(activity, shareContent, callbackManager, shareListener as ShareListener)
    }
}
