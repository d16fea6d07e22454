package club.daltelio.ui.login.model

/**
 * 发送验证码
 * 1-发送短信验证码
 * 2-发送语音验证码
 */
const val SEND_METHOD_SMS = 1
/**
 * Passed as sendMethod; when it is left out, GetSmsRequestParams falls back to SMS (1).
 */
const val SEND_METHOD_VOICE = 2
/**
 * 验证码发送限制
 */
const val ERROR_SMS_SEND_LIMIT = 13002
/**
 * 验证码发送失败
 */
const val ERROR_SEND_FAILURE = 13001
/**
 * 登录
 */
const val TYPE_LOGIN = 2
/**
 * 注册
 */
const val TYPE_REGISTER = 1
