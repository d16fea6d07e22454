/*
 * Starts SetPasswordActivity with the verification action. The email is added only when one is
 * given, so the presenter otherwise reads it as null.
 */
package club.daltelio.ui.login.setpassword

import android.content.Context
import android.content.Intent
import club.daltelio.ui.login.verify.VerifyAction

object SetPasswordLauncher {
fun start(context: Context,action: VerifyAction,email: String? = null){
    val intent = Intent(context,SetPasswordActivity::class.java)
    // The presenter reads this back with getSerializableExtra and casts it, so this extra is
    // required.
    intent.putExtra(SetPasswordPresenterImpl.EXTRA_ACTION,action)
    if (email != null) {
        intent.putExtra(SetPasswordPresenterImpl.EXTRA_EMAIL,email)
    }
    context.startActivity(intent)
}
}
