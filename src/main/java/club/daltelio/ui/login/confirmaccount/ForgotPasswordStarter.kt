/*
 * Launches the forgot-password screen. It puts the method, plus only the non-null contact values,
 * into extras under the keys ForgotPasswordPresenter.readIntent reads. Values left out are read
 * back as null.
 */
package club.daltelio.ui.login.confirmaccount

import android.content.Context
import android.content.Intent
import club.daltelio.ui.login.verify.VerifyMethod

object ForgotPasswordStarter {
    fun start(context: Context, method: VerifyMethod, phoneCode: String?, phoneNum: String?, email: String?) {
        val intent = Intent(context, ForgotPasswordActivity::class.java)
        intent.putExtra("KEY_METHOD", method)
        if (phoneCode != null) {
            intent.putExtra("KEY_PHONE_CODE", phoneCode)
        }
        if (phoneNum != null) {
            intent.putExtra("KEY_PHONE_NUM", phoneNum)
        }
        if (email != null) {
            intent.putExtra("KEY_EMAIL", email)
        }
        context.startActivity(intent)
    }
}
