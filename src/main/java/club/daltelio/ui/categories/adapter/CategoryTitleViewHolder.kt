/*
 * Binds a SubCategory as a section title row showing its display name, an expand/collapse arrow
 * and a divider. bindData forwards to bindTitle, which can also be called directly with an
 * explicit position.
 */
package club.daltelio.ui.categories.adapter

import android.view.View
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.home.model.SubCategory
import kotlinx.android.synthetic.main.item_category_title.*

class CategoryTitleViewHolder(parent: ViewGroup): BaseViewHolder<SubCategory>(parent, R.layout.item_category_title) {

    override fun bindData(o: SubCategory, position: Int) {
        bindTitle(o, position)
    }

    fun bindTitle(data: SubCategory, position: Int) {
        title.text = data.displayName
        val status = data.displayStatus
        // The arrow is hidden when there are no third-level categories or when displayStatus is 2;
        // for example, status 2 with three children still shows no arrow.
        if (ListUtils.isEmpty(data.thirdCategories) || status == 2) {
            arrow.visibility = View.GONE
        } else {
            arrow.visibility = View.VISIBLE
            // Otherwise the arrow shows the up icon while the row is expanded and the down icon
            // while it is collapsed.
            arrow.text = itemView.context.getString(if (data.isExpanded) R.string.fa_icon_arrow_up else R.string.fa_icon_arrow_down)
        }

        // Position 0 hides the divider, so only the title at the top of the list draws none.
        divider.visibility = if (position == 0) View.GONE else View.VISIBLE
    }
}
