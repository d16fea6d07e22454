/*
 * Builds the Intent that opens VerifyActivity with a flow, a delivery method and optional contact
 * details, and can start it at once. startVerifyActivity only passes its arguments to
 * createIntent, so both share the same extras and defaults.
 */
package club.daltelio.ui.login.verify

import android.content.Context
import android.content.Intent

object VerifyIntents {
fun startVerifyActivity(context: Context,
                        action: VerifyAction,
                        method: VerifyMethod,
                        recentUser: Boolean = false,
                        phoneCode: String? = null,
                        phoneNumber: String? = null,
                        email: String? = null,
                        password: String? = null) {
    context.startActivity(
            createIntent(context, action, method, recentUser, phoneCode, phoneNumber, email, password))
}

fun createIntent(context: Context,
                 action: VerifyAction,
                 method: VerifyMethod,
                 recentUser: Boolean = false,
                 phoneCode: String? = null,
                 phoneNumber: String? = null,
                 email: String? = null,
                 password: String? = null): Intent {
    // The action, method and recent-user flag are always written, and the enums go in as
    // Serializable extras. Each nullable value below is added only when it is non-null, so the
    // reader must treat a missing key as absent.
    return Intent(context, VerifyActivity::class.java)
            .putExtra("KEY_ACTION", action)
            .putExtra("KEY_METHOD", method)
            .putExtra("KEY_RECENT_USER", recentUser)
            .apply {
                phoneCode?.let { putExtra("KEY_PHONE_CODE", it) }
                phoneNumber?.let { putExtra("KEY_PHONE_NUM", it) }
                email?.let { putExtra("KEY_EMAIL", it) }
                password?.let { putExtra("KEY_PASSWORD", it) }
            }
}
}
