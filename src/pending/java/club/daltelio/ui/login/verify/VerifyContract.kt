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

        fun showKeyboard()

        fun hideKeyboard()

        fun showCountdown()

        fun hideCountdown()

        fun showError(error: String)

        fun switchToEmail()

        fun switchToPhone()

        fun showCaptchaDialog()

        fun showVoiceCode()

        fun showToast(error: String)

        fun finishPage()

        fun showTips(tips: String)

    }

    interface VerifyPresenter : BaseContract.Presenter<VerifyView> {

        val phoneCode: String

        fun onSendCode(action: VerifyAction, phoneCode: String)

        /**
         * recentUser is passed through from the launching intent so the presenter can treat a
         * returning account differently.
         */
        fun onSubmit(action: VerifyAction, code: String, account: String, recentUser: Boolean)

        fun onCodeSent(account: String,
                       action: VerifyAction,
                       bizCode: String)

        /**
         * Returns false when the fields required by the chosen method are not usable, so the
         * caller can skip sending.
         */
        fun validateInput(action: VerifyAction,
                          method: VerifyMethod,
                          phoneCode: String,
                          phoneNum: String,
                          email: String): Boolean

    }
}
