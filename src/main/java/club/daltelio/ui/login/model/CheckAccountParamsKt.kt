package club.daltelio.ui.login.model

/**
 * @description: 获取token bizType
 *  * 1-注册
 *  * 2-登录
 */
const val BIZ_TYPE_REGISTER = 1
/**
 * Sent as bizType in CheckAccountParams; the values 1 and 2 match TYPE_REGISTER and TYPE_LOGIN.
 */
const val BIZ_TYPE_LOGIN = 2
