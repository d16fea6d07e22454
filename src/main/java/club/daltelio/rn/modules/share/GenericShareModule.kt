/*
 * Routes ShareModule2 requests to the Twitter helpers in ShareHelper. shareText passes the
 * ShareContent, and shareWithImages passes both the ShareContent and the bitmaps. shareString
 * forwards the raw string to the inherited shareFromJson. Unlike the Facebook-based handlers it
 * needs no CallbackManager, so it has a no-argument constructor.
 */
package club.daltelio.rn.modules.share

import android.app.Activity
import android.graphics.Bitmap
import club.daltelio.ui.share.NoOpShareCallback
import club.daltelio.ui.share.ShareHelper
import club.daltelio.ui.share.listener.ShareListener
import club.daltelio.ui.share.model.ShareContent

/**
 * 分享到Twitter
 */
class ShareHandlerTwitter2 : ShareModule2<String>() {

    override fun shareText(activity: Activity, shareContent: ShareContent, shareListener: NoOpShareCallback) {
        ShareHelper.shareToTwitter(
                activity,
                shareContent,
                shareListener as ShareListener
        )
    }

    override fun shareWithImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: NoOpShareCallback) {
        ShareHelper.shareImagesToTwitter(
                activity,
                shareContent,
                bitmapList,
                shareListener as ShareListener
        )
    }

    override fun shareString(activity: Activity, shareContentString: String?, shareListener: NoOpShareCallback) {
        shareFromJson(activity, shareContentString, shareListener)
    }
}
