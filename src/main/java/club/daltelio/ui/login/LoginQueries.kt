/*
 * Builds GraphQL query strings for the captcha, send-code, login, sign-up, account-check,
 * password-reset and logout calls. Values from a map or params object are interpolated straight
 * into fixed templates.
 */
package club.daltelio.ui.login

import club.daltelio.ui.login.model.CheckAccountParams
import club.daltelio.ui.login.model.SignUpParams

/**
 * Groups the query templates and their builder functions in one object with no state.
 */
object LoginQueries {
/**
 * trimMargin removes each line's leading whitespace and its '|' marker.
 */
val captchaQuery = """
    |{
    |  captcha(captchaBizType:1){
    |    rawImage
    |    expireSec
    |    key
    |  }
    |}
""".trimMargin()

// Escapes a value for use inside a quoted GraphQL string literal
private fun escapeGraphQlString(value: Any?): String {
    // Backslashes are escaped first so the ones added for quotes and newlines are not doubled. A
    // null value becomes the text "null" through Any?.toString, so a missing map key is sent as
    // the quoted string "null".
    return value.toString()
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
}

fun buildSendCodeQuery(map: Map<String, Any?>): String {
    // sendType and sendMethod are interpolated unquoted as bare literals, so a missing key appears
    // as null in the query text. The quoted fields go through escapeGraphQlString.
    return """
        {
          sendCode(
            sendType: ${map["sendType"]},
            sendMethod: ${map["sendMethod"]},
            phoneCode: "${escapeGraphQlString(map["phoneCode"])}",
            phoneNum: "${escapeGraphQlString(map["phoneNum"])}",
            email: "${escapeGraphQlString(map["email"])}"
          ){
            freezeSecond
            nextSendSecond
          }
        }
    """.trimIndent()
}

fun buildLoginQuery(map: Map<String, Any?>): String {
    // loginType is bare and every other argument is an escaped quoted string. All credential
    // fields are always present in the query, even when the map lacks them.
    return """
        {
          login(
            loginType:${map["loginType"]},
            phoneNum:"${escapeGraphQlString(map["phoneNum"])}",
            phoneCode:"${escapeGraphQlString(map["phoneCode"])}",
            verifyCode:"${escapeGraphQlString(map["verifyCode"])}",
            password:"${escapeGraphQlString(map["password"])}",
            emailAddr: "${escapeGraphQlString(map["emailAddr"])}",
            thirdAccessToken: "${escapeGraphQlString(map["thirdAccessToken"])}",
            captchaKey: "${escapeGraphQlString(map["captchaKey"])}",
            captchaCode: "${escapeGraphQlString(map["captchaCode"])}"
          ){
          userProfileDTO{
              ...userProfileFragment
            }
          tmpAuthorization
          transMessage
          transCode
          }

        }
    """.trimIndent()
}

fun buildSignUpQuery(params: SignUpParams): String {
    // signUpType is written bare, while authCode and emailPasswd are sent under the argument names
    // verifyCode and password.
    return """
        {
         signUp(
            signupType: ${params.signUpType},
            phoneNum: "${escapeGraphQlString(params.phoneNum)}",
            phoneCode: "${escapeGraphQlString(params.phoneCode)}",
            verifyCode: "${escapeGraphQlString(params.authCode)}",
            emailAddr: "${escapeGraphQlString(params.emailAddr)}",
            password: "${escapeGraphQlString(params.emailPasswd)}"
        ){
            fromExistUser
            userProfileDTO{
              ...userProfileFragment
            }
        }

        }
    """.trimIndent()
}

fun buildCheckAccountQuery(params: CheckAccountParams): String {
    // accountType and bizType are interpolated unquoted. The phone and email values are escaped
    // and quoted.
    return """
        {
         checkAccount(
            accountType: ${params.accountType},
            bizType: ${params.bizType},
            phoneCode: "${escapeGraphQlString(params.phoneCode)}",
            phoneNum: "${escapeGraphQlString(params.phoneNum)}",
            emailAddr: "${escapeGraphQlString(params.emailAddr)}"
          ){
            checked
          }
        }
    """.trimIndent()
}

fun buildResetPasswordQuery(map: Map<String, Any?>): String {
    // trimIndent removes only the smallest shared indent, so the lines keep their relative
    // indentation and the resetToken line, which is indented less, sets that amount.
    return """
        {
          resetPassword(
        resetToken:"${escapeGraphQlString(map["resetToken"])}",
            password:"${escapeGraphQlString(map["password"])}"
          ){

            userProfileDTO{

              ...userProfileFragment

            }

          }

        }
    """.trimIndent()
}

fun buildRequestResetQuery(map: Map<String, Any?>): String {
    // resetPasswordType is interpolated unquoted, so a missing map key shows up as a bare null.
    return """
    {
      reset(
        resetPasswordType: ${map["resetPasswordType"]},
        verifyCode: "${escapeGraphQlString(map["verifyCode"])}",
        phoneNum: "${escapeGraphQlString(map["phoneNum"])}",
        phoneCode: "${escapeGraphQlString(map["phoneCode"])}",
        email: "${escapeGraphQlString(map["email"])}"
      ){

        resetToken

        expireTime

      }

    }
""".trimIndent()
}

/**
 * Takes no arguments and always returns the same query text.
 */
fun buildLogoutQuery(): String = """
    {
      logout{
        userProfileDTO{
          ...userProfileFragment
        }
      }
    }
""".trimIndent()
}
