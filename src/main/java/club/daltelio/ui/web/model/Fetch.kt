package club.daltelio.ui.web.model

/**
 * @param enable 是否启用离线包机制
 * @param link 资源的url地址
 * @param md5  资源压缩包的md5
 */
data class Fetch(
    val enable: String?,
    val link: String?,
    val md5: String?
)
