/*
 * Declares the MVP contract for the login flow: the view can be told to navigate to a
 * LoginDestination with optional arguments, and the presenter exposes Boolean streams that decide
 * which login and sign-up pages are shown.
 */
package club.daltelio.ui.login

import android.os.Bundle
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.login.thirdparty.LoginCallback
import io.reactivex.Observable

interface LoginContract {
    /**
     * The view also implements LoginCallback, so the same object receives third-party login
     * results.
     */
    interface LoginView : FragmentMvpView<LoginPresenter>, LoginCallback {
        fun navigateTo(step: LoginDestination, arguments: Bundle?)
    }

    interface LoginPresenter : BaseContract.Presenter<LoginView> {
        fun refreshState()
        fun observeCaptchaRequired(): Observable<Boolean>
        fun observeIndexPage(): Observable<Boolean>
        fun observeLoginPage(): Observable<Boolean>
        fun observeSignUpPage(): Observable<Boolean>
    }
}
