package club.daltelio.ui.web.model

/**
 * Page info a web page reports with "url_changed"; its title is shown in the host's title bar.
 */
data class PageInfoDate(
        var title: String? = null
)
