/*
 * Matches SubCategory items whose isSecondCategory is true and creates a CategoryTitleViewHolder
 * row for them; FirstCategoryDelegate takes the opposite case, so each SubCategory fits exactly
 * one delegate.
 */
package club.daltelio.ui.categories.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewTypeCreator
import club.daltelio.ui.home.model.SubCategory

class SecondCategoryDelegate: ViewTypeCreator<SubCategory> {

    override fun isForViewType(item: Any, position: Int): Boolean {
        return item is SubCategory && item.isSecondCategory
    }

    override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<SubCategory> {
        return CategoryTitleViewHolder(parent)
    }
}
