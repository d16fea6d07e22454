/*
 * Reuses the feed's photo note holder; after the base bind it shows the "more" frame only for
 * notes whose uid equals the referral uid from CookieHelper.
 */
package club.daltelio.ui.sns.profile.viewholders

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.viewholders.SnsPhotosViewHolder

class SnsUserCenterPhotosViewHolder(parent: ViewGroup) : SnsPhotosViewHolder(parent) {
  override fun bindData(data: SnsNote) {
    super.bindData(data)
    // Both branches set the visibility, so a recycled holder does not keep the previous note's
    // state.
    if (data.uid == CookieHelper.getReferralUid()) {
      (containerView.findViewById<FrameLayout>(R.id.sns_note_item_fl_more)).visibility = View.VISIBLE
    } else {
      (containerView.findViewById<FrameLayout>(R.id.sns_note_item_fl_more)).visibility = View.GONE
    }
  }
}
