package club.daltelio.ui.login.model

/**
 * @description:校验账号查询传参
 */
data class CheckAccountParams(
    val accountType: Int,
    val bizType: Int,
    val emailAddr: String? = null,
    val phoneCode: String? = null,
    val phoneNum: String? = null
)
