/*
 * Copies five string route extras from a Bundle onto LoginActivity's public fields. A null bundle
 * changes nothing, and a missing key leaves the field at its default. A failed cast is printed and
 * skipped, so the remaining keys are still read.
 */
package club.daltelio.ui.login

import android.os.Bundle
import club.daltelio.baselibrary.route.Router
import club.daltelio.router.ExtraBinder

class `LoginActivity$$Router`<T : LoginActivity> : ExtraBinder<T> {
    override fun bind(t: T, bundle: Bundle?) {
        if (bundle == null)
            return
        if (bundle.containsKey("account_avatar")) {
            try {
                t.accountAvatar = Router.cast<String>(bundle.get("account_avatar"))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (bundle.containsKey("account_name")) {
            try {
                t.accountName = Router.cast<String>(bundle.get("account_name"))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Stored as a raw string. LoginActivity.readIntentExtras converts it to a LoginType.
        if (bundle.containsKey("login_type")) {
            try {
                t.loginTypeArg = Router.cast<String>(bundle.get("login_type"))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (bundle.containsKey("redirect")) {
            try {
                t.redirectUrl = Router.cast<String>(bundle.get("redirect"))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (bundle.containsKey("phone_code")) {
            try {
                t.phoneCode = Router.cast<String>(bundle.get("phone_code"))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }
}
