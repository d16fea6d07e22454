/*
 * Declares the pair of MVP interfaces for the sign-up screen. The presenter reports results only
 * through the view's methods: account and captcha prompts, the country list, the logged-in data
 * and the switch to password login. The view also supplies page visibility through
 * LoginPageVisibility.
 */
package club.daltelio.ui.login.signup

import club.daltelio.baselibrary.presenter.Presenter
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.login.LoginPageVisibility
import club.daltelio.ui.login.model.Country
import club.daltelio.ui.login.model.LoginData
import club.daltelio.ui.login.model.SignUpParams

interface LoginContract {
    interface LoginView : FragmentMvpView<LoginPresenter>, LoginPageVisibility {
        fun showAccountError(msg: String)
        fun showAccountText(account: String)
        fun showCaptchaAccount(account: String)
        fun showCountryList(countryList: List<Country>)
        fun showLoginData(userProfileDTO: LoginData)
        fun showPasswordLogin()
    }

    interface LoginPresenter : Presenter<LoginView> {
        /**
         * All three arguments default to null, so callers pass either an email or an area code
         * with a phone number.
         */
        fun checkAccount(email: String? = null, area: String? = null, tel: String? = null)
        fun loadCountries()
        fun resumeLogin()
        fun signUp2(param: SignUpParams)
    }
}
