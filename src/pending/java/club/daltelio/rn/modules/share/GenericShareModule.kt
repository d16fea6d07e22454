package club.daltelio.rn.modules.share

import android.app.Activity
import android.graphics.Bitmap
import club.daltelio.ui.share.ShareCallback
import club.daltelio.ui.share.ShareHelper
import club.daltelio.ui.share.listener.ShareListener
import club.daltelio.ui.share.model.ShareContent

/**
 * 分享到Twitter
 */
class ShareHandlerTwitter2 : ShareModule2<String>() {

    override fun shareText(activity: Activity, shareContent: ShareContent, shareListener: ShareCallback) {
        ShareHelper.shareToTwitter(
                activity,
                shareContent,
                shareListener as ShareListener
        )
    }

    override fun shareWithImages(activity: Activity, shareContent: ShareContent, bitmapList: MutableList<Bitmap>, shareListener: ShareCallback) {
        ShareHelper.shareImagesToTwitter(
                activity,
                shareContent,
                bitmapList,
                shareListener as ShareListener
        )
    }

    override fun shareString(activity: Activity, shareContentString: String?, shareListener: ShareCallback) {
        shareFromJson(activity, shareContentString, shareListener)
    }
}
