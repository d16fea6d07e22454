package club.daltelio.ui.login.verify

import android.support.annotation.ColorInt
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView

/**
 * Contract between the verification screen and its presenter; the view only renders, the presenter
 * decides the flow.
 */
interface VerifyContract {

    interface VerifyView : FragmentMvpView<VerifyPresenter> {

        /**
         * The callback is optional; when given, the view can run it in response to the send-code
         * text.
         */
        fun setSendTextCode(text: String, @ColorInt color: Int, callback: (() -> Unit)? = null)

        fun showLoading()

        // The verify screen has no view for the next seven; they do nothing unless a view
        // overrides them.
        fun showKeyboard() {}

        fun hideKeyboard() {}

        fun showCountdown() {}

        fun hideCountdown() {}

        fun showError(error: String)

        fun switchToEmail() {}

        fun switchToPhone() {}

        fun showCaptchaDialog() {}

        fun hideStatus()

        fun showToast(error: String)

        fun showVoiceCode()

        fun showTips(tips: String)

        fun enableResend()

        fun disableResend()

        fun showVerifySuccess()

        fun showNetworkError()

        fun showCodeExpired()

        fun showTooManyErrors()

        fun enableCodeInput()

    }

    interface VerifyPresenter : BaseContract.Presenter<VerifyView> {

        val phoneCode: String

        fun onSendCode(action: VerifyAction, phoneCode: String)

        /**
         * Sends a code to the phone number code + account; recentUser set asks for a voice call
         * instead of an SMS.
         */
        fun onSubmit(action: VerifyAction, code: String, account: String, recentUser: Boolean)

        fun onCodeSent(account: String,
                       action: VerifyAction,
                       bizCode: String?)

        /**
         * Returns true when the fields required by the chosen method are not usable, so the
         * caller can skip sending.
         */
        fun validateInput(action: VerifyAction,
                          method: VerifyMethod,
                          phoneCode: String?,
                          phoneNum: String?,
                          email: String?): Boolean

    }
}
