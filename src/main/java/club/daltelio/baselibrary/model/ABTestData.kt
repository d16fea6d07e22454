package club.daltelio.baselibrary.model

/**
 * The server's A/B switches for pages: the home page's unbeaten entry, whether the category page
 * is the RN one, and whether the ad page opens at once.
 */
class ABTestData(
        var pageStatus: PageStatus = PageStatus()
) {
    class PageStatus(
            var homePage: HomePage? = null,
            var categoryNavigationPage: CategoryNavigationPage? = null,
            var adPage: AdPage? = null
    )

    class HomePage(
            var unbeatenUrl: String? = null,
            var unbeatenIcon: Int = 0
    )

    class CategoryNavigationPage(
            var rnPage: Boolean = false
    )

    class AdPage(
            var directlyJumpAd: Boolean = false
    )
}
