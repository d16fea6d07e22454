/*
 * Declares the login page's view and presenter. The view exposes the entered text, the country
 * code and which page is visible. The presenter validates and submits the account, then listens
 * for results from the password, confirmation and verification screens.
 */
package club.daltelio.ui.login.presenter

import club.daltelio.baselibrary.BaseContract.Presenter as MvpPresenter
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.login.LoginPageVisibility

interface LoginContract {

    interface View2 : FragmentMvpView<Presenter>, LoginPageVisibility {
        val inputText2: String
        val countryCode: String

        fun showNotRegisteredDialog()
    }

    interface Presenter : MvpPresenter<View2> {
        fun loadDefaultCountry()

        /**
         * Returns an error message, or null when the input passes.
         */
        fun validateInput(isPhone: Boolean, input: String): String?

        fun submitAccount(isPhone: Boolean, input: String)

        fun observeInputPassword()
        fun observeConfirmAccount()
        fun observeVerifyCode()
        /**
         * First says whether the uid is cached; second is the stored value or null.
         */
        fun checkAvatarCache(uid: String): Pair<Boolean, String?>

        fun getPhoneNumLength(): Int
        fun getFormattedCallingCode(): String
    }

}
