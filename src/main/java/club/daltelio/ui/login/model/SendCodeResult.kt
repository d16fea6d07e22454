/*
 * Wraps SendCode under the JSON key sendCode; as a data class, it compares by content.
 */
package club.daltelio.ui.login.model

data class SendCodeResult(
    val sendCode: SendCode
)
