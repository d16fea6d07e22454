/*
 * Holds one banner's image and the address it links to.
 */
package club.daltelio.ui.sns.index.model

data class ApiBanner(
        var bannerImg: String? = null,
        var jumpAddress: String? = null
)
