/*
 * Runs the base product picker with the order_no_data_prompt text for an empty list and a
 * ProductTypeThreeLoader that reports back to this fragment.
 */
package club.daltelio.ui.sns.publish.product

import club.daltelio.R
import club.daltelio.ui.sns.publish.dataservice.ProductTypeThreeLoader
import club.daltelio.ui.sns.publish.dataservice.RelatedProductLoader

class OrderProductFragment : BasePublishProductFragment() {

    override fun getKey(): String {
        return resources.getString(R.string.order_no_data_prompt)
    }

    override fun getLoader(): RelatedProductLoader {
        return ProductTypeThreeLoader(this)
    }
}
