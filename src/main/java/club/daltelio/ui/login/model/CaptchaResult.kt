package club.daltelio.ui.login.model

/**
 * @description: 获取图片验证码接口返回值
 */
class CaptchaResult(
    val captcha: Captcha
)
