/*
 * Fills a notification row from an SnsMessageNotificationsModel: relative time, title, content, an
 * optional small image, an optional large image with an ended label, and a more icon for links.
 * Each optional part is shown when its field has text and explicitly set to GONE otherwise. That
 * way a recycled row never shows images or labels left from an earlier notification.
 */
package club.daltelio.ui.message.cflooks.list

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.utils.DateUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.system.ImageUtils
import club.daltelio.ui.message.cflooks.model.SnsMessageNotificationsModel

class NotificationViewHolder(parent: ViewGroup) :
        BaseViewHolder<SnsMessageNotificationsModel>(parent, R.layout.cflooks_message_notification_item) {

    override fun bindData(data: SnsMessageNotificationsModel) {
        bindNotification(data)
    }

    fun bindNotification(data: SnsMessageNotificationsModel) {
        // The model goes to the base class first, then each view is found by id on containerView.
        super.bindData(data)

        val createAt = data.createAt
        val title = data.title
        val content = data.content
        val noteImg = data.noteImg
        val imgUrl = data.imageUrl
        val url = data.url
        val hasExpired = data.hasExpired

        // A null creation time gives an empty time label.
        containerView.findViewById<TextView>(R.id.cflooks_message_notification_time).text =
                if (createAt != null) DateUtils.formatTimeAgo(createAt, FFApplication.helper.context) else ""
        containerView.findViewById<TextView>(R.id.cflooks_message_notification_title).text =
                title
        containerView.findViewById<TextView>(R.id.cflooks_message_notification_content).text =
                content

        //有无小图
        if (StringUtils.isNotEmpty(noteImg)) {
            // The small image is made visible before ImageUtils loads noteImg into it, and the
            // white colour resource is passed along with false.
            containerView.findViewById<FrescoImageView>(R.id.cflooks_message_notification_min_img).apply {
                visibility = View.VISIBLE
            }.let { ImageUtils.displayImageWithFlag(it, noteImg, false, R.color.white) }
        } else {
            containerView.findViewById<FrescoImageView>(R.id.cflooks_message_notification_min_img).apply {
                visibility = View.GONE
            }

        }

        //有无大图
        if (StringUtils.isNotEmpty(imgUrl)) {
            // The frame, the ended label and the large image are shown or hidden together. The
            // label shows only when hasExpired is exactly true, so null counts as not expired.
            containerView.findViewById<FrameLayout>(R.id.cflooks_message_notification_fl_max_image).apply {
                visibility = View.VISIBLE
            }
            containerView.findViewById<TextView>(R.id.cflooks_message_notification_max_image_txt_end).apply {
                visibility = if (hasExpired == true) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            containerView.findViewById<FrescoImageView>(R.id.cflooks_message_notification_max_image).apply {
                visibility = View.VISIBLE
            }.let { ImageUtils.displayImageWithFlag(it, imgUrl, false, R.color.white) }

        } else {
            containerView.findViewById<FrameLayout>(R.id.cflooks_message_notification_fl_max_image).apply {
                visibility = View.GONE
            }
            containerView.findViewById<TextView>(R.id.cflooks_message_notification_max_image_txt_end).apply {
                visibility = View.GONE
            }
            containerView.findViewById<FrescoImageView>(R.id.cflooks_message_notification_max_image).apply {
                visibility = View.GONE
            }
        }
        //有无链接item
        containerView.findViewById<ImageView>(R.id.cflooks_message_notification_more).apply {
            // The more icon needs hasExpired to be exactly false and a non-empty url, so a null
            // hasExpired hides it. For example, with url set and hasExpired null, the row shows
            // neither the more icon nor the ended label.
            visibility = if (hasExpired == false && StringUtils.isNotEmpty(url)) View.VISIBLE else View.GONE
        }

    }
}
