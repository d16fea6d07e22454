/*
 * Describes one country: its calling code, expected phone number length, flags for whether phone
 * or email login and signup are offered, and whether voice codes are supported; Gson maps the JSON
 * phoneCode to callingCode and phoneLength to phoneNumLength.
 */
package club.daltelio.ui.login.model

import com.google.gson.annotations.SerializedName

/**
 * 国家数据 ，支持语音验证码
 */
data class Country(
        // 国家Code
        @SerializedName("countryCode")
        val countryCode: String,
        // 运营中的国家电话登录
        @SerializedName("phoneLogin")
        val phoneLogin: Boolean,
        // 运营中的国家邮箱登录
        @SerializedName("emailLogin")
        val emailLogin: Boolean,
        // 运营中的国家电话注册
        @SerializedName("phoneSignup")
        val phoneSignup: Boolean,
        // 运营中的国家邮箱注册
        @SerializedName("emailSignup")
        val emailSignup: Boolean,
        // 区号
        @SerializedName("phoneCode")
        val callingCode: String,
        // 号码长度
        @SerializedName("phoneLength")
        val phoneNumLength: Int,
        // 语音验证码标志
        @SerializedName("voiceCode")
        val voiceCode: Boolean,
        // 默认注册
        val registerDefault: Int = PHONE
) {
    /**
     * Prefixes a plus sign, so a callingCode of "86" yields "+86".
     */
    fun getFormattedCallingCode() = "+" + callingCode
}
