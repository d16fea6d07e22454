/*
 * Builds the intent that opens the password screen; its extra keys must match the ones
 * InputPasswordActivity.readIntentExtras reads.
 */
package club.daltelio.ui.login.inputpassword

import android.content.Context
import android.content.Intent

import club.daltelio.ui.login.verify.VerifyMethod

object InputPasswordNavigator {
    fun start(context: Context,
              method: VerifyMethod,
              recentUser: Boolean = false,
              phoneCode: String? = null,
              phoneNumber: String? = null,
              email: String? = null) {
        val intent = Intent(context, InputPasswordActivity::class.java)
        intent.putExtra("KEY_METHOD", method)
        // Null account values are left out, so the activity reads them back as null.
        phoneCode?.let { intent.putExtra("KEY_PHONE_CODE", it) }
        phoneNumber?.let { intent.putExtra("KEY_PHONE_NUM", it) }
        email?.let { intent.putExtra("KEY_EMAIL", it) }
        intent.putExtra("KEY_RECENT_USER", recentUser)
        context.startActivity(intent)
    }
}
