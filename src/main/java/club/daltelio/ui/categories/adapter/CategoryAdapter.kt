/*
 * Shows a mixed list of SubCategory items, picking a title row or image tile by each item's
 * isSecondCategory flag.
 */
package club.daltelio.ui.categories.adapter

import club.daltelio.baselibrary.widget.recyclerview.MultiTypeAdapter
import club.daltelio.ui.home.model.SubCategory

class CategoryAdapter(data: MutableList<SubCategory>): MultiTypeAdapter(data) {

    init {
        typeManager.register(SecondCategoryDelegate()).register(FirstCategoryDelegate())
    }
}
