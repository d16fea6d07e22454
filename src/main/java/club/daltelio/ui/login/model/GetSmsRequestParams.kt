package club.daltelio.ui.login.model

import com.google.gson.annotations.SerializedName

/**
 * 获取验证码所需入参
 */
class GetSmsRequestParams(
    /**
     * 注册或者登录
     */
    @SerializedName("sendType")
    val sendType: Int,
    /**
     * 手机号
     */
    @SerializedName("phoneNum")
    val phoneNum: String,
    /**
     * 手机号区号
     */
    @SerializedName("phoneCode")
    val phoneCode: String,
    /**
     * 发送方式：短信或语音
     */
    @SerializedName("sendMethod")
    val sendMethod: Int = SEND_METHOD_SMS
)
