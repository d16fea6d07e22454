/*
 * Base for loaders whose loadProducts call starts a related product request; subclasses implement
 * it.
 */
package club.daltelio.ui.sns.publish.dataservice

abstract class RelatedProductLoader {

    companion object {
        private const val ERROR_CODE_A = 51003
        private const val ERROR_CODE_B = 23102
    }

    open abstract fun loadProducts() // 加载商品
}
