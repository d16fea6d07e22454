/*
 * Runs the base product picker with the cart_no_data_prompt text for an empty list and a
 * ProductTypeOneLoader that reports back to this fragment.
 */
package club.daltelio.ui.sns.publish.product

import club.daltelio.R
import club.daltelio.ui.sns.publish.dataservice.ProductTypeOneLoader
import club.daltelio.ui.sns.publish.dataservice.RelatedProductLoader

class CartProductFragment : BasePublishProductFragment() {

    override fun getKey(): String {
        return resources.getString(R.string.cart_no_data_prompt)
    }

    override fun getLoader(): RelatedProductLoader {
        return ProductTypeOneLoader(this)
    }
}
