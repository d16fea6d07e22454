/*
 * Shares to the com.whatsapp package in the same way as SnapchatShare. Text and image shares both
 * call SocialShareHelper's package-targeted helpers with packageName and the string from
 * R.string.whatsapp_not_install. No CallbackManager is needed because neither helper call takes
 * one.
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

class WhatsAppShare(webView: BaseWebView) : BaseShareHandler<String?>(webView) {
    override val packageName: String
        get() = "com.whatsapp"

    override val notInstalledMessage: String
        get() = FFApplication.instance.getString(R.string.whatsapp_not_install)

    override fun handle(baseView: TracedPage, jsonParams: String?, callback: CallBackFunction?) {
        shareFromJson(baseView as Activity, jsonParams, createShareListener(callback, this))
    }

    override fun shareWithImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: NoOpShareCallback) {
        // Receives the bitmaps from ShareImageHelper but hands the helper the ShareContent rather
        // than bitmapList.
        SocialShareHelper.shareImagesToPackage(activity, packageName, notInstalledMessage, shareContent, shareListener as ShareListener)
    }

    public override fun shareText(activity: Activity, shareContent: ShareContent, shareListener: NoOpShareCallback) {
        // Throws ClassCastException if shareListener is not also a ShareListener.
        SocialShareHelper.shareTextToPackage(activity, packageName, notInstalledMessage, shareContent, shareListener as ShareListener)
    }
}
