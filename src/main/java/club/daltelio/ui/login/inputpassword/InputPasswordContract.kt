/*
 * Declares the view and presenter roles for password login: the presenter takes a login click or a
 * password with an optional email and a remember choice, and the view shows the avatar, errors,
 * messages and loading, and can navigate home.
 */
package club.daltelio.ui.login.inputpassword

import android.graphics.Bitmap
import club.daltelio.baselibrary.view.FragmentMvpView

interface InputPasswordContract {
    interface View2 : FragmentMvpView<Presenter> {
        fun showAvatar(bitmap: Bitmap)
        fun showAccountHint()
        fun setLoginEnabled(enabled: Boolean)
        fun dismissDialog()
        fun hideLoading()
        fun showError(errorMsg: String)
        fun showMessage(message: String)
        fun navigateHome()
    }

    interface Presenter :
        club.daltelio.baselibrary.presenter.Presenter<View2> {
        fun onLoginClick()
        fun login(psd: String, email: String?, remember: Boolean)
    }
}
