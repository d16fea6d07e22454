/*
 * Shares web-page content through the Facebook SDK. Both link shares and photo shares go to
 * SocialShareHelper together with the CallbackManager supplied at construction. JSON parsing,
 * permission handling and bitmap preparation are inherited from BaseShareHandler.
 */
package club.daltelio.ui.web.share

import android.app.Activity
import android.graphics.Bitmap
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.ui.share.NoOpShareCallback
import club.daltelio.ui.share.SocialShareHelper
import club.daltelio.ui.share.listener.ShareListener
import club.daltelio.ui.share.model.ShareContent
import com.facebook.CallbackManager
import com.github.lzyzsd.jsbridge.CallBackFunction

class FacebookShare(private val callbackManager: CallbackManager, webView: BaseWebView) : BaseShareHandler<String?>(webView) {

    override fun shareWithImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: NoOpShareCallback) {
        // The cast throws ClassCastException unless the listener passed in also implements
        // ShareListener.
        SocialShareHelper.sharePhotosToFacebook(activity, bitmapList, callbackManager, shareListener as ShareListener)
    }

    override fun shareText(activity: Activity, shareContent: ShareContent, shareListener: NoOpShareCallback) {
        SocialShareHelper.shareLinkToFacebook(activity, shareContent, callbackManager, shareListener as ShareListener)
    }

    /**
     * baseView must be an Activity or the cast throws; the listener built here sends the result
     * back through callback.
     */
    override fun handle(baseView: TracedPage, jsonParams: String?, callback: CallBackFunction?) {
        shareFromJson(baseView as Activity, jsonParams, createShareListener(callback, this))
    }
}
