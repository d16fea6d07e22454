/*
 * Reuses the feed's video note holder and, after the base bind, shows the "more" frame only on
 * notes whose uid matches CookieHelper's referral uid.
 */
package club.daltelio.ui.sns.profile.viewholders

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.viewholders.SnsVideoViewHolder

/**
 * 个人中心-Video-ViewHolder
 */
class SnsUserCenterVideoViewHolder(parent: ViewGroup) : SnsVideoViewHolder(parent){
  override fun bindData(data: SnsNote) {
    super.bindData(data)
    // The visibility is set in both branches because holders are reused for notes by different
    // users.
    if (data.uid == CookieHelper.getReferralUid()) {
      itemView.findViewById<FrameLayout>(R.id.sns_note_item_fl_more).visibility = View.VISIBLE
    } else {
      itemView.findViewById<FrameLayout>(R.id.sns_note_item_fl_more).visibility = View.GONE
    }
  }
}
