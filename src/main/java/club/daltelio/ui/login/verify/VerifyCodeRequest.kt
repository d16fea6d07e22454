/*
 * Bundles an entered code with its flow and an optional token.
 */
package club.daltelio.ui.login.verify

class VerifyCodeRequest(
        val code: String, val action: VerifyAction, val token: String?)
