/*
 * Builds the body of a sign-up request. The factories set signupType to 1 for phone or 2 for email
 * and fill only that mode's fields, leaving the others as empty strings.
 */
package club.daltelio.ui.login.model

import com.google.gson.annotations.SerializedName

class SignUpParams {
    @SerializedName("signupType")
    var signUpType: Int = 0//注册默认的值
    var phoneNum: String = ""
    var phoneCode: String = ""

    @SerializedName("verifyCode")
    var authCode: String = ""

    var emailAddr: String = ""

    @SerializedName("password")
    var emailPasswd: String = ""

    companion object {
        const val TYPE_EMAIL = 2
        const val TYPE_PHONE = 1

        fun newPhone(phoneNum: String, authCode: String, phoneCode: String) =
                SignUpParams().also {
                    it.signUpType = 1
                    it.phoneNum = phoneNum
                    it.authCode = authCode
                    it.phoneCode = phoneCode
                }

        fun newEmail(emailAddr: String, authCode: String, emailPasswd: String) =
                SignUpParams().also {
                    it.signUpType = 2
                    it.emailAddr = emailAddr
                    it.emailPasswd = emailPasswd
                    it.authCode = authCode
                }
    }
}
