/*
 * Defines the calls between the password screen and its presenter. The presenter receives the
 * intent and submits, and it answers through the three view methods.
 */
package club.daltelio.ui.login.setpassword

import android.content.Intent
import android.support.annotation.StringRes
import club.daltelio.baselibrary.presenter.Presenter
import club.daltelio.baselibrary.view.FragmentMvpView

interface SetPasswordContract {
    interface SetPasswordView : FragmentMvpView<SetPasswordPresenter> {
        fun setContentWithStatusBar(@StringRes title: Int)
        fun setButtonEnabled(enabled: Boolean)
        fun showError(error: String)
    }

    interface SetPasswordPresenter : Presenter<SetPasswordView> {
        fun handleIntent(intent: Intent)
        fun onSubmit(input: String)
    }
}
