/*
 * Nullable count and red-dot flag, defaulting to zero and false.
 */
package club.daltelio.ui.main.model

class AccountDotInfo {
    var count: Int? = 0
    var redDotPrompt: Boolean? = false
}
