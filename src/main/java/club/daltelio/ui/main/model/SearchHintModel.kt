/*
 * Nullable title and URL pair; the defaults allow a no-argument instance.
 */
package club.daltelio.ui.main.model

data class SearchHintModel(
        var title: String? = null,
        var url: String? = null
)
