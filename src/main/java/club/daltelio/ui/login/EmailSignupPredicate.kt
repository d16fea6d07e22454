/*
 * Maps the matched country to its emailSignup flag for observeSignUpPage.
 */
package club.daltelio.ui.login

import club.daltelio.ui.login.model.Country
import io.reactivex.functions.Function

object EmailSignupPredicate : Function<Country, Boolean> {
    override fun apply(t: Country) = t.emailSignup
}
