/*
 * Fills one message row with its time, title and text, an end label or a more arrow, and an
 * optional image banner. bindData runs in a set order. The expiry branch sets the two indicators,
 * and then the image branch can hide the end label again. So a row without an image never shows
 * the end label, even when expired. Views are looked up again on every bind.
 */
package club.daltelio.ui.message.other.viewholder

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.ui.message.index.model.ChannelMessageDetailModel

class ChannelMessageDetailViewHolder(parent: ViewGroup) : BaseViewHolder<ChannelMessageDetailModel>(parent, R.layout.message_detail_item) {

    override fun bindData(data: ChannelMessageDetailModel) {
        super.bindData(data)
        val title = data.title
        val content = data.content
        val createTime = data.createTime
        val targetUrl = data.url
        val imageUrl = data.imageUrl
        val hasExpired = data.hasExpired
        var itemImgAds = itemView.findViewById<FrescoImageView>(R.id.message_detail_item_img_ads)
        // The banner height is set even when the image view is hidden further down.
        ImageUtils.setBannerHeight(itemImgAds)
        val itemTime = itemView.findViewById<TextView>(R.id.message_detail_item_time)
        itemTime.text = createTime
        val itemTitle = itemView.findViewById<TextView>(R.id.message_detail_item_title)
        itemTitle.text = title
        val itemTxtContent = itemView.findViewById<TextView>(R.id.message_detail_item_txt_content)
        itemTxtContent.text = content
        // Expired rows show the end label and hide the arrow, and other rows do the reverse, so a
        // recycled row never keeps the old state.
        if (hasExpired) {
            itemView.findViewById<TextView>(R.id.message_detail_item_txt_end).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.message_detail_item_img_more).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.message_detail_item_txt_end).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.message_detail_item_img_more).visibility = View.VISIBLE
        }
        // The label text is set whether or not the label is visible, framed as "- text -".
        itemView.findViewById<TextView>(R.id.message_detail_item_txt_end).text = "- " + itemView.resources.getString(R.string.message_center_end) + " -"
        // isEmpty treats null and "" alike, and both hide the image and the end label.
        if (TextUtils.isEmpty(imageUrl)) {
            itemView.findViewById<TextView>(R.id.message_detail_item_txt_end).visibility = View.GONE
            itemView.findViewById<FrescoImageView>(R.id.message_detail_item_img_ads).visibility = View.GONE
        } else {
            itemView.findViewById<FrescoImageView>(R.id.message_detail_item_img_ads).visibility = View.VISIBLE

            // White is passed as the background used while the image is displayed.
            val backgroundColor = ContextCompat.getColor(itemView.context, R.color.white)
            itemImgAds = itemView.findViewById<FrescoImageView>(R.id.message_detail_item_img_ads)
            ImageUtils.displayImageWithFlag(itemImgAds, imageUrl, false, backgroundColor)
        }
    }
}
