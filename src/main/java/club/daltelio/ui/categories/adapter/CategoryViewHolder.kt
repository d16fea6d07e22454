/*
 * Binds a SubCategory as an image tile, loading imageUrl into the image view through ImageUtils
 * with the lazy_load drawable and setting the display name; bindData forwards to bindCategory.
 */
package club.daltelio.ui.categories.adapter

import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.system.ImageUtils
import club.daltelio.ui.home.model.SubCategory
import kotlinx.android.synthetic.main.item_category.*

class CategoryViewHolder(parent: ViewGroup): BaseViewHolder<SubCategory>(parent, R.layout.item_category) {

    override fun bindData(o: SubCategory) {
        bindCategory(o)
    }

    fun bindCategory(data: SubCategory) {
        ImageUtils.displayImage(imageView, data.imageUrl, R.drawable.lazy_load)
        textView.text = data.displayName
    }
}
