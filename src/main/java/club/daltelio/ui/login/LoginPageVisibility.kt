/*
 * Lets a login page read the SHOW_PHONE_PAGE and SHOW_EMAIL_PAGE flags from its arguments and pass
 * them to its own visibility setters.
 */
package club.daltelio.ui.login

import android.os.Bundle

interface LoginPageVisibility {
    fun setPhonePageVisible(visible: Boolean)

    fun isPhonePageVisible(): Boolean

    fun setEmailPageVisible(visible: Boolean)

    fun applyArguments(arguments: Bundle?) {
        // A setter is called only when its key is present. The defaults apply only if a key holds
        // a value that is not a Boolean.
        if (arguments != null && arguments.containsKey("SHOW_PHONE_PAGE")) {
            val state = arguments.getBoolean("SHOW_PHONE_PAGE", false)
            setPhonePageVisible(state)
        }
        if (arguments != null && arguments.containsKey("SHOW_EMAIL_PAGE")) {
            val state = arguments.getBoolean("SHOW_EMAIL_PAGE", true)
            setEmailPageVisible(state)
        }
    }
}
