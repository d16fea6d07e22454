/*
 * Declares what a related-products page provides: the photo count and its limit, product list
 * updates, message display and clearing photos.
 */
package club.daltelio.ui.sns.publish.view

import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.sns.index.model.ApiSimpleProduct

interface RelatedProductsView : TracedPage {
    fun getPhotoCount(): Int
    fun getMaxCount(): Int
    fun setProducts(products: List<ApiSimpleProduct>)
    fun showMessage(message: String)
    fun clearPhotos()
}
