/*
 * Wraps a VerifyCodeResponse under the JSON key reset, which carries the resetToken.
 */
package club.daltelio.ui.login.model

class ResetResult(
    val reset: VerifyCodeResponse
)
