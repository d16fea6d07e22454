/*
 * Wraps a LoginResult under the JSON key resetPassword for Gson parsing.
 */
package club.daltelio.ui.login.model

class ResetPasswordWrapper(
    val resetPassword: LoginResult
)
