/*
 * Drives the password login. It does not call a login API itself: it posts the credentials on an
 * event bus, then listens on that bus for ErrorResult events and maps each code to view updates.
 * It also fetches captcha images from the node API and keeps the last captcha, so that its key
 * goes out with the next login.
 */
package club.daltelio.ui.login.inputpassword

import android.annotation.SuppressLint

import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.EventBus
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.utils.ToastUtils
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.system.ImageUtils
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.LoginQueries
import club.daltelio.ui.login.model.Captcha
import club.daltelio.ui.login.model.CaptchaResult
import club.daltelio.ui.login.model.UserWrapper

import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

class InputPasswordPresenter(view: InputPasswordContract.View2)
    : BasePresenter<InputPasswordContract.View2>(view), InputPasswordContract.Presenter {

    /**
     * Guards subscribeLoginResult; it is set on the first login and never cleared, so later logins
     * reuse the one subscription.
     */
    private var requestInFlight: Boolean = false
    /**
     * The last captcha fetched by onLoginClick, whose key goes out with each login; it is null
     * until a fetch succeeds.
     */
    private var captcha: Captcha? = null

    override fun login(password: String, captcha: String?, remember: Boolean) {
        // Continue stays disabled until a field's text changes again; the progress bar stays up
        // until an ErrorResult arrives or onResume hides it.
        view.setLoginEnabled(false)
        view.onReload()
        EventBus.post(PasswordInput(password, captcha, this.captcha?.key, remember))
        subscribeLoginResult()
    }

    // Subscribes only once; the subscription lives until the activity is destroyed.
    @SuppressLint("CheckResult")
    private fun subscribeLoginResult() {
        if (requestInFlight) return
        requestInFlight = true
        EventBus.toObservable(ErrorResult::class.java)
                .bindUntilEvent(view.context as RxAppCompatActivity, ActivityEvent.DESTROY)
                .subscribe({
                    // Codes 10600027 and 10600055 put the message under the password field and
                    // 10600059 under the captcha field, each then refreshing a visible captcha;
                    // 10600053 shows the reset guide and a new captcha; 10600058 shows the captcha
                    // field.
                    when (it.code) {
                        10600027, 10600055 -> {
                            view.showMessage(it.message)
                            view.showAccountHint()
                        }
                        10600053 -> {
                            view.navigateHome()
                        }
                        10600058 -> {
                            view.hideLoading()
                        }
                        10600059 -> {
                            view.showError(it.message)
                            view.showAccountHint()
                        }
                        else -> {
                            // Any other code refreshes a visible captcha and shows a toast when
                            // the message is not empty.
                            view.showAccountHint()
                            if (it.message.isNotEmpty()) {
                                ToastUtils.showToast(it.message)
                            }
                        }
                    }
                    // Every handled result hides the progress bar.
                    view.onPageLoaded()
                }, { })
    }

    override fun onLoginClick() {
        RetrofitManager.getNodeApiRetrofit()
                .create(LoginApi::class.java)
                .getCaptcha(LoginQueries.captchaQuery)
                .subscribe(object : ResponseObserver<UserWrapper<CaptchaResult>>() {

                    override fun onSuccess(t: UserWrapper<CaptchaResult>?) {
                        // A null body and an image that can't be decoded both end in the
                        // load-failed state.
                        if (t == null) {
                            view.dismissDialog()
                        } else {
                            // Stored before decoding, so the key is kept even when the image fails
                            // to decode.
                            captcha = t.users.captcha
                            val value = ImageUtils.decodeBase64Bitmap(t.users.captcha.rawImage)
                            if (value != null) {
                                view.showAvatar(value)
                            } else {
                                view.dismissDialog()
                            }
                        }
                    }

                    // Request failures also show the load-failed state; the stored captcha stays
                    // as it was.
                    override fun showError(msg: String) {
                        view.dismissDialog()
                    }
                })
    }

}
