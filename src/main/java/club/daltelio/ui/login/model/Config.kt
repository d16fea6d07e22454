/*
 * Carries app settings received as JSON, with each property bound by @SerializedName to a key
 * constant from ConfigKt, so the JSON field name and the Kotlin property name can differ, as
 * countryList reading allCountriesInfo shows.
 */
package club.daltelio.ui.login.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is var except voicePrompt and rnConfig, so most settings can be overwritten after
 * parsing; when built through the constructor without them, introduceMaxNum defaults to -1 and
 * languageGuideSwitch to 0.
 */
class Config(
    // 国家列表
    @SerializedName(KEY_COUNTRY_LIST)
    var countryList: List<Country>?,
    // 验证码间隔时间
    @SerializedName(KEY_VERIFICATION_CODE_INTERVAL)
    var verificationCodeInterval: Int,
    // RN包更新请求的时间间隔
    @SerializedName(KEY_RN_UPDATE_INTERVAL)
    var rnUpdateInterval: Int?,
    // RN包更新请求重试次数
    @SerializedName(KEY_RN_UPDATE_RETRY_NUM)
    var rnUpdateRetryNum: Int?,
    // 客服地址
    @SerializedName(KEY_SUPPORT_URL)
    var supportUrl: String?,
    // Udesk的AppId
    @SerializedName(KEY_UDESK_APP_ID)
    var udeskAppId: String?,
    // Udesk的Domain
    @SerializedName(KEY_UDESK_DOMAIN)
    var udeskDomain: String?,
    // UdeskApp的Key
    @SerializedName(KEY_UDESK_APPKEY)
    var udeskAppKey: String?,
    // 个人简介Max
    @SerializedName(INTRODUCE_MAX_NUM)
    var introduceMaxNum: Int = -1,
    // 版本更新信息
    @SerializedName(VERSION_UPDATE)
    var versionUpdate: VersionUpdate? = null,
    // 密码正则表达式
    @SerializedName(KEY_PWD_REGEX)
    var pwdRegx: String? = null,
    // 是否展示多语言引导
    @SerializedName(KEY_LANGUAGE_GUIDE_SWITCH)
    var languageGuideSwitch: Int = 0,
    // 邮箱正则表达式
    @SerializedName(KEY_EMAIL_REGEX)
    var emailRegx: String? = null,
    // 用于语音验证码账号形式展示
    @SerializedName(KEY_VOICE_PROMPT)
    val voicePrompt: String? = null,
    // rn相关配置
    @SerializedName(KEY_RN_ANDROID_CONFIG)
    val rnConfig: RNConfig? = null
)
