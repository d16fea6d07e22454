/*
 * Declares presenter operations for showing a product, toggling its selection and reporting
 * whether any selection exists.
 */
package club.daltelio.ui.sns.publish.view

import club.daltelio.ui.sns.index.model.ApiSimpleProduct

interface RelatedProductPresenter {
    fun showProduct(product: ApiSimpleProduct)
    fun onProductToggled(product: ApiSimpleProduct)
    fun hasSelection(): Boolean
}
