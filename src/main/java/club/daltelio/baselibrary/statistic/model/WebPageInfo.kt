package club.daltelio.baselibrary.statistic.model

/**
 * WebView 页面信息
 *
 */
data class WebPageInfo(
        val path: String, // 路径
        val id: Int // 页面ID
)
