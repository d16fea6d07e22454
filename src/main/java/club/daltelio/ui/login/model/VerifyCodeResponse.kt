/*
 * Carries the single resetToken string that ResetResult wraps under the key reset.
 */
package club.daltelio.ui.login.model

data class VerifyCodeResponse(val resetToken: String)
