/*
 * Hosts an arbitrary prebuilt View as a list row by moving that view into this holder's layout on
 * each bind.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.View
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder

class TipLayoutViewHolder(parent: ViewGroup) : BaseViewHolder<View>(parent, R.layout.sns_tip_layout) {
    override fun bindData(data: View) {
        super.bindData(data)
        // Clearing first keeps at most one tip view in the row. addView would throw if the view
        // still had another parent.
        if (itemView is ViewGroup) {
            (itemView as ViewGroup).removeAllViews()
            // detach the tip view from its previous parent before re-adding it here
            if (data.parent != null) {
                (data.parent as ViewGroup).removeView(data)
            }
            (itemView as ViewGroup).addView(data)
        }
    }
}
