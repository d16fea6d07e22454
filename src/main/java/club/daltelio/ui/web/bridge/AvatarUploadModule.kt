/*
 * Opens the avatar upload dialog with size and quality limits taken from the page's JSON, then
 * reports the dialog's outcome back to the page. The handler is also the dialog's ResultCallback,
 * so the later onSuccess or onFailure call is what answers the stored callback, posted through
 * TaskRunner with code 0 or 1.
 */
package club.daltelio.ui.web.bridge

import android.support.v4.app.FragmentActivity
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.sns.avatar.AvatarUploadDialog
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonParser

class AvatarUploadModule : ResultCallback, JsHandler<String> {
    /**
     * Kept from the latest handle call so the dialog's later result reaches it; a second handle
     * before the dialog finishes replaces it.
     */
    private var callback: CallBackFunction? = null

    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        this.callback = callback
        var maxWidth = 1080
        var compress = 90
        // Each key overrides its default on its own, and null or malformed data is caught and
        // keeps the defaults, e.g. {"compress":70} gives 1080 and 70.
        try {
            val obj = JsonParser().parse(data).asJsonObject
            if (obj.has("max_width")) {
                maxWidth = obj["max_width"].asInt
            }
            if (obj.has("compress")) {
                compress = obj["compress"].asInt
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val dialog = AvatarUploadDialog.newInstance(maxWidth, compress)
        dialog.setCallback(this)
        // The dialog needs a support fragment manager; any other context answers code 1 at once
        // without showing anything.
        if (baseView.context is FragmentActivity) {
            dialog.show((baseView.context as FragmentActivity).supportFragmentManager, AvatarUploadDialog.dialogTag())
        } else {
            onFailure()
        }
    }

    override fun onSuccess() {
        TaskRunner.post { callback?.onCallBack(buildResult(0, "").toString()) }
    }

    override fun onFailure() {
        TaskRunner.post { callback?.onCallBack(buildResult(1, "").toString()) }
    }

}
