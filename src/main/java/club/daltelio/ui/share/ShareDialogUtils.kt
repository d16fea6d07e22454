/*
 * Builds a new bottom dialog on each show call: a three-column grid of share targets from
 * createShareTypes plus a cancel text. The item listener maps the tapped ShareTypeData's type to
 * one SocialShareHelper call, then dismisses the dialog whatever the type was. The single instance
 * is reached through the companion, so every caller shares one callback field.
 */
package club.daltelio.ui.share

import android.app.Activity
import android.app.Dialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.ui.share.adapter.ShareTypeAdapter
import club.daltelio.ui.share.model.ShareContent
import club.daltelio.ui.share.model.ShareTypeData
import com.facebook.CallbackManager

/**
 * Bottom share dialog of a note: Facebook, WhatsApp and Messenger. A tap on a target tells the
 * [ShareCallback], shares [ShareContent] there and closes the dialog.
 */
class ShareDialogUtils private constructor() {

    /**
     * Told when the user taps a share target.
     */
    open class ShareCallback {
        /**
         * An empty default lets subclasses override only what they need.
         */
        open fun clickShare() {}
    }

    private var callback: ShareCallback? = null

    /**
     * Returns this so that setting the callback and showing can be chained.
     */
    fun setCallback(callback: ShareCallback?): ShareDialogUtils {
        this.callback = callback
        return this
    }

    fun show(activity: Activity, noteId: String, shareContent: ShareContent, callbackManager: CallbackManager): ShareDialogUtils {
        callback = null
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.share_dialog)
        // The window can be null, hence let; bottom gravity with full width and wrapped height
        // makes the dialog sit as a strip along the bottom edge.
        dialog.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        val adapter = ShareTypeAdapter(activity)
        adapter.setData(createShareTypes(activity))
        adapter.setOnItemViewClickListener(object : OnItemViewClickListener<Any> {
            override fun onItemViewClick(data: Any?, view: View?, position: Int) {
                callback?.clickShare()
                // The as? cast yields null for any other item type. The when then matches no
                // branch, so nothing is shared, but the dialog is still dismissed.
                when ((data as? ShareTypeData)?.shareType) {
                    ShareTypeData.SHARE_TYPE_FACEBOOK ->
                        SocialShareHelper.shareLinkToFacebook(activity, shareContent, callbackManager, null)
                    ShareTypeData.SHARE_TYPE_WHATSAPP ->
                        SocialShareHelper.shareTextToPackage(activity, "com.whatsapp",
                                activity.getString(R.string.whatsapp_not_install), shareContent, null)
                    ShareTypeData.SHARE_TYPE_MESSENGER ->
                        SocialShareHelper.shareToMessenger(activity, shareContent, callbackManager, null)
                }
                dialog.dismiss()
            }
        })
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.share_dialog_recycler)
        // Three columns for three targets, so all of them fit on one row.
        recyclerView?.layoutManager = GridLayoutManager(activity, 3)
        recyclerView?.adapter = adapter
        // Cancel only closes the dialog; the callback is not told.
        dialog.findViewById<TextView>(R.id.share_dialog_cancel)?.setOnClickListener { dialog.dismiss() }
        dialog.show()
        return this
    }

    /**
     * The list order is the grid order: Facebook, then WhatsApp, then Messenger.
     */
    private fun createShareTypes(activity: Activity): List<ShareTypeData> {
        return listOf(
                shareType(ShareTypeData.SHARE_TYPE_FACEBOOK, activity.getString(R.string.share_type_facebook),
                        activity.getString(R.string.share_icon_facebook), activity.resources.getColor(R.color.share_facebook)),
                shareType(ShareTypeData.SHARE_TYPE_WHATSAPP, activity.getString(R.string.share_type_whatsapp),
                        activity.getString(R.string.share_icon_whatsapp), activity.resources.getColor(R.color.share_whatsapp)),
                shareType(ShareTypeData.SHARE_TYPE_MESSENGER, activity.getString(R.string.share_type_messenger),
                        activity.getString(R.string.share_icon_messenger), activity.resources.getColor(R.color.share_messenger))
        )
    }

    /**
     * Fills one target: its type, which the listener switches on, plus its label, icon text and
     * icon colour.
     */
    private fun shareType(type: Int, name: String, icon: String, color: Int): ShareTypeData {
        val data = ShareTypeData()
        data.shareType = type
        data.shareTypeContent = name
        data.imageStr = icon
        data.imageStrColor = color
        return data
    }

    companion object {
        /**
         * JvmStatic also lets Java call a static getInstance().
         */
        @JvmStatic
        val instance = ShareDialogUtils()
    }
}
