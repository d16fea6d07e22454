/*
 * Shares to WhatsApp by targeting its Android package name. Text and image requests both go to
 * SocialShareHelper's package-based helpers, along with a not-installed message from app
 * resources. String input goes unchanged to the inherited shareFromJson.
 */
package club.daltelio.rn.modules.share

import android.app.Activity
import android.graphics.Bitmap
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.ui.share.NoOpShareCallback
import club.daltelio.ui.share.SocialShareHelper
import club.daltelio.ui.share.listener.ShareListener
import club.daltelio.ui.share.model.ShareContent

/**
 * 分享到WhatsApp
 */
class ShareHandlerWhatsapp2 : ShareModule2<String>() {

    /**
     * This is a custom getter, so the string resource is resolved through the application instance
     * each time it is read.
     */
    override val notInstalledMessage: String get() = FFApplication.instance.getString(R.string.whatsapp_not_install)

    /**
     * Serves as the one target package for both shareText and shareWithImages.
     */
    override val packageName: String get() = "com.whatsapp"

    override fun shareText(activity: Activity, shareContent: ShareContent, shareListener: NoOpShareCallback) {
        SocialShareHelper.shareTextToPackage(
                activity,
                packageName,
                notInstalledMessage,
                shareContent,
                shareListener as ShareListener
        )
    }

    override fun shareWithImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: NoOpShareCallback) {
        SocialShareHelper.shareImagesToPackage(
                activity, packageName, notInstalledMessage, shareContent, shareListener as ShareListener)
    }

    override fun shareString(activity: Activity, shareContentString: String?, shareListener: NoOpShareCallback) {
        shareFromJson(activity, shareContentString, shareListener)
    }
}
