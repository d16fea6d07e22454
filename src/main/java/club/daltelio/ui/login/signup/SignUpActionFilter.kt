/*
 * Passes only verification-code events whose action is SIGNUP, so other flows' codes never reach
 * sign-up.
 */
package club.daltelio.ui.login.signup

import club.daltelio.ui.login.verify.VerifyAction
import club.daltelio.ui.login.verify.VerifyCodeRequest
import io.reactivex.functions.Predicate

internal object SignUpActionFilter : Predicate<VerifyCodeRequest> {
    override fun test(t: VerifyCodeRequest): Boolean {
        return t.action == VerifyAction.SIGNUP
    }
}
