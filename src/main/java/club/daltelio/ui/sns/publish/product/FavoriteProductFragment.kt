/*
 * Runs the base product picker with the favorite_no_data_prompt text for an empty list and a
 * ProductTypeTwoLoader that reports back to this fragment.
 */
package club.daltelio.ui.sns.publish.product

import club.daltelio.R
import club.daltelio.ui.sns.publish.dataservice.ProductTypeTwoLoader
import club.daltelio.ui.sns.publish.dataservice.RelatedProductLoader

class FavoriteProductFragment : BasePublishProductFragment() {

    override fun getKey(): String {
        return resources.getString(R.string.favorite_no_data_prompt)
    }

    override fun getLoader(): RelatedProductLoader {
        return ProductTypeTwoLoader(this)
    }
}
