/*
 * Carries a product summary: two ids, two cover image sizes, name, price with its symbol, a
 * selection index, a detail link and an impression flag.
 */
package club.daltelio.ui.sns.index.model

import club.daltelio.baselibrary.model.NoProguard
import java.io.Serializable

/**
 * Implementing Serializable lets instances be written with Java serialization.
 */
data class ApiSimpleProduct (
        var productTempId: Int = 0,
        var id: Int = 0,
        var coverImgLow: String? = null,
        var coverImgMedium: String? = null,
        var name: String? = null,
        var listPrice: Float = 0.toFloat(),
        var priceSymbol: String? = null,
        var selectIndex: Int = -1,
        var detailUrl: String? = null,
        var isImpression: Boolean = false
): NoProguard, Serializable
