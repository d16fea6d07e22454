/*
 * Declares the callbacks a product item uses to select or deselect a product, ask whether the
 * selection is full, and request the next page.
 */
package club.daltelio.ui.sns.publish.view

import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener as ItemClickListener
import club.daltelio.ui.sns.index.model.ApiSimpleProduct

interface ProductSelectListener : ItemClickListener<Any> {
    fun onProductSelected(product: ApiSimpleProduct)
    fun isSelectionFull(): Boolean
    fun onProductDeselected(product: ApiSimpleProduct)
    fun onLoadNextPage()
}
