/*
 * Fills one channel row of a message list from a ChannelModel: title, subtitle, icon and an unread
 * badge. bindData hands straight to bindChannel, which first passes the model to the base class
 * and then looks each view up by id and writes to it.
 */
package club.daltelio.ui.message.cflooks.list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.ui.message.index.model.ChannelModel

class ChannelViewHolder(parent: ViewGroup) :
        BaseViewHolder<ChannelModel>(parent, R.layout.cflooks_message_item) {

    override fun bindData(data: ChannelModel) {
        bindChannel(data)
    }

    /**
     * Every view is set on each call, so a recycled row never keeps the previous channel's text or
     * badge.
     */
    fun bindChannel(data: ChannelModel) {
        super.bindData(data)

        val title = data.title
        val subTitle = data.sub_title
        val unread = data.unread
        val itemImgUrl = data.icon

        containerView.findViewById<TextView>(R.id.cflooks_message_item_title).text = title
        containerView.findViewById<TextView>(R.id.cflooks_message_item_sub_title).text = subTitle
        containerView.findViewById<TextView>(R.id.cflooks_message_item_num).apply {
            // A count of zero or less hides the badge with INVISIBLE, so it still takes its space.
            // For example, 5 shows "5" and 150 shows "99+".
            if (unread > 0) {
                visibility = View.VISIBLE
                text = if (unread > 99) {
                    "99+"
                } else {
                    unread.toString()
                }
            } else {
                visibility = View.INVISIBLE
            }
        }
        ImageUtils.displayImageWithFlag(containerView.findViewById<FrescoImageView>(R.id.cflooks_message_item_img_network), itemImgUrl, false, R.color.white)
        //sub_title有数据才显示sub_title
        if (StringUtils.isNotEmpty(subTitle)) {
            containerView.findViewById<TextView>(R.id.cflooks_message_item_sub_title).text = subTitle
        }
    }

}
