/*
 * Routes a web share request to ShareHelper. Text shares call shareToTwitter, and image shares
 * call shareImagesToTwitter with the decoded bitmaps. Parsing, validation and permission handling
 * come from BaseShareHandler, and the result is reported to the page through createShareListener.
 */
package club.daltelio.ui.web.share

import android.app.Activity
import android.graphics.Bitmap
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.ui.share.NoOpShareCallback
import club.daltelio.ui.share.ShareHelper
import club.daltelio.ui.share.listener.ShareListener
import club.daltelio.ui.share.model.ShareContent
import com.github.lzyzsd.jsbridge.CallBackFunction

class GenericShare(webView: BaseWebView) : BaseShareHandler<String?>(webView) {

    override fun shareWithImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: NoOpShareCallback) {
        // Throws ClassCastException if shareListener does not also implement ShareListener.
        ShareHelper.shareImagesToTwitter(activity, shareContent, bitmapList, shareListener as ShareListener)
    }

    override fun shareText(activity: Activity, shareContent: ShareContent, shareListener: NoOpShareCallback) {
        ShareHelper.shareToTwitter(activity, shareContent, shareListener as ShareListener)
    }

    override fun handle(baseView: TracedPage, jsonParams: String?, callback: CallBackFunction?) {
        // baseView has to be an Activity, otherwise the cast throws before any parsing happens.
        shareFromJson(baseView as Activity, jsonParams, createShareListener(callback, this))
    }
}
