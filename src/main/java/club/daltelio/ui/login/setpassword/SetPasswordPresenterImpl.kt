/*
 * Validates the entered password and routes it by action. For SIGNUP, a valid password goes on to
 * the email verification screen together with the stored email. For any other action, a
 * PasswordRequest is posted on the event bus, and the presenter waits for a ResultMessage to end
 * the loading state and show its text. The intent must be handled first, since that sets action,
 * email and the title. The result listener is attached at most once per presenter.
 */
package club.daltelio.ui.login.setpassword

import android.annotation.SuppressLint
import android.content.Intent
import club.daltelio.R
import club.daltelio.baselibrary.rx.EventBus
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.login.verify.VerifyAction
import club.daltelio.ui.login.verify.VerifyIntents
import club.daltelio.ui.login.verify.VerifyMethod
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

class SetPasswordPresenterImpl(view: SetPasswordContract.SetPasswordView) : BasePresenter<SetPasswordContract.SetPasswordView>(view), SetPasswordContract.SetPasswordPresenter {

    /**
     * Stays null when the launcher passed no email; it is only forwarded on the SIGNUP path.
     */
    private var email: String? = null
    lateinit var action: VerifyAction
    /**
     * Set on the first non-signup submit, so repeated submits don't add listeners that would toast
     * the same result twice.
     */
    private var subscribed = false

    override fun handleIntent(intent: Intent) {
        // A missing extra makes this cast throw, so the screen must be opened with an action.
        action = intent.getSerializableExtra(EXTRA_ACTION) as VerifyAction
        email = intent.getStringExtra(EXTRA_EMAIL)
        view.setContentWithStatusBar(
                if (action == VerifyAction.SIGNUP) R.string.sign_up else R.string.forgot_password_title
        )
    }

    override fun onSubmit(input: String) {
        if (action == VerifyAction.SIGNUP) {
            // Tracked before validation, so taps with a rejected password are counted too.
            EventTracker.trackClick(
                    componentId = 1,
                    baseView = view as TracedPage,
                    moduleId = 1
            )
        }
        val context = view.context
        if (StringUtils.isPasswordValid(input)) {
            if (action == VerifyAction.SIGNUP) {
                // Signup posts nothing on the bus; the password travels to the verify screen
                // instead.
                VerifyIntents.startVerifyActivity(
                        context = context,
                        action = VerifyAction.SIGNUP,
                        method = VerifyMethod.EMAIL,
                        email = email,
                        password = input
                )
            } else {
                // Disables the button and shows the spinner while the posted request is pending.
                view.setButtonEnabled(false)
                view.onReload()
                EventBus.post(
                        PasswordRequest(
                                password = input,
                                action = action
                        )
                )
                subscribeResult()
            }
        } else {
            // An invalid password leaves everything enabled and only shows the rule text.
            view.showError(context.getString(R.string.password_limit))
        }
    }

    @SuppressLint("CheckResult")
    private fun subscribeResult() {
        if (subscribed) {
            //订阅逻辑只需要执行一次
            return
        }
        subscribed = true
        // The subscription is disposed on DESTROY, so the view's context must be an
        // RxAppCompatActivity or this cast throws.
        EventBus.toObservable(
                ResultMessage::class.java
        ).bindUntilEvent(
                view.context as RxAppCompatActivity,
                ActivityEvent.DESTROY
        ).subscribe(
                {
                    // Hides the spinner and toasts the message text; the result's code is not
                    // read.
                    view.onPageLoaded()
                    ToastUtils.showToast(it.message)
                },
                {}
        )
    }

    companion object {
        /**
         * Keys shared with SetPasswordLauncher, which writes the extras that handleIntent reads.
         */
        const val EXTRA_ACTION = "KEY_ACTION"
        const val EXTRA_EMAIL = "KEY_EMAIL"
    }
}
