package club.daltelio.rn.modules.share

import android.app.Activity
import android.graphics.Bitmap
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.ui.share.ShareCallback
import club.daltelio.ui.share.SocialShareHelper
import club.daltelio.ui.share.listener.ShareListener
import club.daltelio.ui.share.model.ShareContent

/**
 * 分享到WhatsApp
 */
class ShareHandlerWhatsapp2 : ShareModule2<String>() {

    override fun getNotInstalledMessage(): String = FFApplication.instance.getString(R.string.whatsapp_not_install)

    override fun getPackageName(): String = "com.whatsapp"

    override fun shareText(activity: Activity, shareContent: ShareContent, shareListener: ShareCallback) {
        SocialShareHelper.shareTextToPackage(
                activity,
                getPackageName(),
                getNotInstalledMessage(),
                shareContent,
                shareListener as ShareListener
        )
    }

    override fun shareWithImages(activity: Activity, shareContent: ShareContent, bitmapList: MutableList<Bitmap>, shareListener: ShareCallback) {
        SocialShareHelper.shareImagesToPackage(
                activity, getPackageName(), getNotInstalledMessage(), shareContent, shareListener as ShareListener)
    }

    override fun shareString(activity: Activity, shareContentString: String?, shareListener: ShareCallback) {
        shareFromJson(activity, shareContentString, shareListener)
    }
}
