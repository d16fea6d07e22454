package club.daltelio.ui.web.model

/**
 * @param cdn cdn前缀
 * @param name 离线包的名称
 * @param version 离线包的版本
 * @param assets 离线包的资源列表
 */
data class WebCacheData(
    var cdn: String? = null,
    var name: String? = null,
    var version: String? = null,
    var assets: List<String>?
)
