/*
 * Shares to the com.snapchat.android package. Both text and image shares call SocialShareHelper's
 * package-targeted helpers with packageName and the string from R.string.snapchat_not_install.
 * Everything before that final call, from JSON parsing to permission checks and bitmap
 * preparation, is inherited from BaseShareHandler.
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
import com.github.lzyzsd.jsbridge.CallBackFunction

class SnapchatShare(webView: BaseWebView) : BaseShareHandler<String?>(webView) {
    override val packageName: String
        get() = "com.snapchat.android"


    override fun handle(baseView: TracedPage, jsonParams: String?, callback: CallBackFunction?) {
        // Requires baseView to be an Activity; the cast throws otherwise.
        shareFromJson(baseView as Activity, jsonParams, createShareListener(callback, this))
    }


    override fun shareWithImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: NoOpShareCallback) {
        // The prepared bitmapList is not passed on; shareImagesToPackage receives the ShareContent
        // instead.
        SocialShareHelper.shareImagesToPackage(activity, packageName, notInstalledMessage, shareContent, shareListener as ShareListener)
    }

    public override fun shareText(activity: Activity, shareContent: ShareContent, shareListener: NoOpShareCallback) {
        // Type 0 shares end here with no permission request, since only image types ask for it.
        SocialShareHelper.shareTextToPackage(activity, packageName, notInstalledMessage, shareContent, shareListener as ShareListener)
    }

    override val notInstalledMessage: String
        get() = FFApplication.instance.getString(R.string.snapchat_not_install)
}
