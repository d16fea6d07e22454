/*
 * Builds a NotificationViewHolder for every row of a SnsMessageNotificationsModel list; viewType
 * is ignored, so each row, whatever its contents, gets the same holder type.
 */
package club.daltelio.ui.message.cflooks.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.cflooks.list.NotificationViewHolder
import club.daltelio.ui.message.cflooks.model.SnsMessageNotificationsModel

class NotificationsAdapter : BaseItemAdapter<SnsMessageNotificationsModel>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SnsMessageNotificationsModel> {
        return NotificationViewHolder(parent)
    }
}
