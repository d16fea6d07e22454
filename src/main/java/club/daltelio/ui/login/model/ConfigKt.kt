/*
 * Defines the JSON key names that Config's @SerializedName annotations use; changing a value here
 * changes which incoming field fills the matching Config property.
 */
package club.daltelio.ui.login.model

//验证码间隔时间
const val KEY_VERIFICATION_CODE_INTERVAL = "verificationCodeInterval"

/**
 * Bound to Config.rnUpdateInterval, the interval between RN package update requests.
 */
const val KEY_RN_UPDATE_INTERVAL = "rnUpdateInterval"
/**
 * Bound to Config.rnUpdateRetryNum, the retry count for RN package updates.
 */
const val KEY_RN_UPDATE_RETRY_NUM = "rnUpdateRetryNum"
// 客服地址
const val KEY_SUPPORT_URL = "supportUrl"
// Udesk的DomainId
const val KEY_UDESK_DOMAIN = "udeskDomain"
// Udesk的AppId
const val KEY_UDESK_APP_ID = "udeskAppId"
// UdeskApp的Key
const val KEY_UDESK_APPKEY = "udeskAppKey"
// 全部国家数据
const val KEY_COUNTRY_LIST = "allCountriesInfo"
// 密码正则表达式
const val KEY_PWD_REGEX = "pwdRegx"
// 个人简介Max
const val INTRODUCE_MAX_NUM = "introduceMaxNum"
// 是否允许多语言
const val KEY_LANGUAGE_GUIDE_SWITCH = "languageGuideSwitch"
// 版本更新
const val VERSION_UPDATE = "versionUpdate"
// 邮箱正则表达式
const val KEY_EMAIL_REGEX = "emailRegx"
// 语音相关展示文案
const val KEY_VOICE_PROMPT = "voicePrompt"
// RN版本相关信息
const val KEY_RN_ANDROID_CONFIG = "rnAndroidConfig"
