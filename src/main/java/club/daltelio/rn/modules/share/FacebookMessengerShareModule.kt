/*
 * Adapts the Facebook share helpers to the ShareModule2 contract. Text content goes to
 * SocialShareHelper.shareLinkToFacebook and bitmaps go to sharePhotosToFacebook, both with the
 * injected CallbackManager. The Facebook SDK delivers its result through that CallbackManager only
 * if the host activity forwards onActivityResult to it. String input is handed unchanged to the
 * inherited shareFromJson.
 */
package club.daltelio.rn.modules.share

import android.app.Activity
import android.graphics.Bitmap
import club.daltelio.ui.share.NoOpShareCallback
import club.daltelio.ui.share.SocialShareHelper
import club.daltelio.ui.share.listener.ShareListener
import club.daltelio.ui.share.model.ShareContent
import com.facebook.CallbackManager

/**
 * 分享到FB
 */
class ShareHandlerFaceBookMessenger2(private val callbackManager: CallbackManager) : ShareModule2<String>() {

    /**
     * The ShareContent is shared as a link, and the listener passed in reports finish, cancel or
     * error back to the caller.
     */
    override fun shareText(activity: Activity, shareContent: ShareContent, shareListener: NoOpShareCallback) {
        SocialShareHelper.shareLinkToFacebook(
                activity,
                shareContent,
                callbackManager,
                shareListener as ShareListener
        )
    }

    override fun shareWithImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: NoOpShareCallback) {
        SocialShareHelper.sharePhotosToFacebook(
                activity,
                bitmapList,
                callbackManager,
                shareListener as ShareListener
        )
    }

    override fun shareString(activity: Activity, shareContentString: String?, shareListener: NoOpShareCallback) {
        shareFromJson(activity, shareContentString, shareListener)
    }
}
