/*
 * Two integer second counts, freezeSecond and nextSendSecond, parsed inside SendCodeResult.
 */
package club.daltelio.ui.login.model

class SendCode(
    val freezeSecond: Int,
    val nextSendSecond: Int
)
