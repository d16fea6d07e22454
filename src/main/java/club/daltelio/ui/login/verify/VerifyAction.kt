/*
 * Lists the three flows that a verification code can serve.
 */
package club.daltelio.ui.login.verify

enum class VerifyAction {
    LOGIN, SIGNUP, FORGOT_PASSWORD
}
