/*
 * Drives a forgot-password flow across several screens that talk only through the EventBus.
 * readIntent must be called first: it stores the channel and contact fields, shows the prompt and
 * fetches the support link. openVerifyPage opens the code screen and one subscription to
 * VerifyCodeRequest events. A code that yields a reset token posts VerifyUser, opens the
 * set-password screen and one subscription to PasswordRequest events. A password reset that
 * returns a profile posts it as LoginDataHolder and closes the screens above LoginActivity.
 */
package club.daltelio.ui.login.confirmaccount

import android.annotation.SuppressLint
import android.content.Intent
import club.daltelio.R
import club.daltelio.baselibrary.ext.lifecycle as bindLifecycleIfProvider
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.EventBus
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.loadingView as withLoadingView
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.statistic.user.SingleEntryMap
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.login.LoginActivity
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.LoginQueries
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.login.model.ResetPasswordWrapper
import club.daltelio.ui.login.model.ResetResult
import club.daltelio.ui.login.model.UserWrapper
import club.daltelio.ui.login.setpassword.PasswordRequest
import club.daltelio.ui.login.setpassword.ResultMessage
import club.daltelio.ui.login.setpassword.SetPasswordLauncher
import club.daltelio.ui.login.verify.VerifyAction
import club.daltelio.ui.login.verify.VerifyCodeRequest
import club.daltelio.ui.login.verify.VerifyIntents
import club.daltelio.ui.login.verify.VerifyMethod
import club.daltelio.ui.login.verify.VerifyUser
import com.blankj.utilcode.util.ActivityUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import java.util.Hashtable

class ForgotPasswordPresenter(view: ForgotPasswordContract.View2) : BasePresenter<ForgotPasswordContract.View2>(view), ForgotPasswordContract.Presenter {
    /**
     * Null until readIntent runs; method throws UninitializedPropertyAccessException while it is
     * still null, so every later step depends on readIntent having been called.
     */
    private var verifyMethod: VerifyMethod? = null
    override val method: VerifyMethod
        get() {
            return verifyMethod ?: throw UninitializedPropertyAccessException("method")
        }

    var phoneCode: String? = null
        private set
    var phoneNum: String? = null
        private set

    var email: String? = null
        private set
    /**
     * Set by a successful code check before the password subscription is opened, so each password
     * submission finds it non-null; a later successful check replaces it.
     */
    var resetToken: String? = null

    /**
     * These flags stop a second tap from subscribing again; they are cleared only when an error
     * ends the subscription, which is then renewed, so one subscription serves every later code
     * or password.
     */
    private var verifyInProgress = false
    private var resetInProgress = false
    /**
     * Default link, used until loadSupportUrl replaces it with a configured value.
     */
    override var supportUrl: String = "exampleshop://shop.example/udesk_chat"
        private set


    override fun readIntent(intent: Intent) {
        // A missing or non-VerifyMethod extra falls back to PHONE, so only an explicit EMAIL
        // selects the email branch.
        this.verifyMethod = intent.getSerializableExtra("KEY_METHOD") as? VerifyMethod ?: VerifyMethod.PHONE


        if (verifyMethod == VerifyMethod.PHONE) {
            this.phoneCode = intent.getStringExtra("KEY_PHONE_CODE")
            this.phoneNum = intent.getStringExtra("KEY_PHONE_NUM")
        } else {
            this.email = intent.getStringExtra("KEY_EMAIL")
        }

        val title = if (verifyMethod == VerifyMethod.PHONE) R.string.confirm_mobile_number else R.string.confirm_email_address
        val pleasePrefix = view.context.getString(if (verifyMethod == VerifyMethod.PHONE) R.string.please_confirm_mobile_number else R.string.please_confirm_email_address)

        // Example: with phoneCode 86 and phoneNum 12345 the prompt is the phone prefix followed by
        // " +86 12345". For email it is the email prefix, one space, then the address.
        val prompt = StringBuilder().run {
            if (verifyMethod == VerifyMethod.PHONE) {
                append(pleasePrefix)
                append(" +")
                append(phoneCode)
                append(' ')
                append(phoneNum)
            } else {
                append(pleasePrefix)
                append(' ')
                append(email)
            }
            toString()
        }

        view.showPrompt(title, prompt)
        loadSupportUrl()
    }

    private fun loadSupportUrl() {
        RetrofitManager.getService(LoginApi::class.java)
                .getConfig("supportUrl")
                .bindLifecycleIfProvider(view)
                .subscribe(object : ResponseObserver<Config>() {
                    override fun onSuccess(t: Config?) {
                        // Only a non-null configured link replaces the current value; showError
                        // does nothing, so on that path the default stays.
                        t?.supportUrl?.let { supportUrl = it }
                    }

                    override fun showError(error: String) {
                        // do nothing
                    }

                })
    }

    override fun openVerifyPage() {
        // Opens the code screen first and then subscribes; the guard in verifyResetCode2 lets
        // repeated taps reopen the screen without adding a second subscription.
        VerifyIntents.startVerifyActivity(view.context, VerifyAction.FORGOT_PASSWORD, method, false, phoneCode, phoneNum, email, null)
        verifyResetCode2()
    }

    private fun verifyResetCode2() {
        if (verifyInProgress) {
            return
        }
        verifyInProgress = true
        // Listens for codes posted by the verify screen. The casts require the view to be both an
        // RxAppCompatActivity and a TracedPage, and the subscription ends when that activity is
        // destroyed.
        EventBus.toObservable(VerifyCodeRequest::class.java)
                .bindUntilEvent(view as RxAppCompatActivity, ActivityEvent.DESTROY)
                .filter { it.action == VerifyAction.FORGOT_PASSWORD }
                .flatMap {request ->
                    val param = hashMapOf<String, Any?>("verifyCode" to request.code, "resetPasswordType" to if (method == VerifyMethod.PHONE) 1 else 2)
                    // resetPasswordType is 1 for phone and 2 for email, paired with the matching
                    // contact fields. A null field throws at its !! inside flatMap; Rx routes that
                    // to onError, which renews the subscription.
                    if (method == VerifyMethod.PHONE) {
                        param["phoneNum"] = phoneNum!!
                        param["phoneCode"] = phoneCode!!
                    } else {
                        param["email"] = email!!
                    }
                    RetrofitManager.getNodeApiRetrofit().create(LoginApi::class.java)
                            .verifyResetCode(LoginQueries.buildRequestResetQuery(param))
                            .withLoadingView(view as TracedPage)
                }
                .subscribe(object : ResponseObserver<UserWrapper<ResetResult>>() {
                    override fun onSuccess(wrapper: UserWrapper<ResetResult>?) {
                        val token = wrapper?.users?.reset?.resetToken
                        // A success without a token is handled as a failure: showError posts
                        // VerifyUser(false) to the verify screen.
                        if (token == null) {
                            showError("restToken is null")
                        } else {
                            resetToken = token

                            val v = Hashtable<String, Any>()
                            v["state"] = 0
                            v["info"] = ""

                            // Tells the verify screen the code was accepted before the
                            // set-password screen opens and the password subscription is made.
                            EventBus.post(VerifyUser(true))

                            SetPasswordLauncher.start(view.context, VerifyAction.FORGOT_PASSWORD)
                            submitNewPassword()
                        }
                    }

                    // Server rejections forward their code and message to the verify screen inside
                    // VerifyUser.
                    override fun onFailure(code: Int, info: String, body: UserWrapper<ResetResult>?) {
                        val v = Hashtable<String, Any>()
                        v["state"] = code
                        v["info"] = info
                        EventBus.post(VerifyUser(false, code, info))
                    }

                    override fun showError(error: String) {
                        EventBus.post(VerifyUser(false))
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        verifyInProgress = false
                        verifyResetCode2()
                    }

                })
    }

    @SuppressLint("CheckResult")
    private fun submitNewPassword() {
        // Same guard as verifyInProgress: a second successful code check reuses the existing
        // password subscription.
        if (resetInProgress) {
            return
        }
        resetInProgress = true
        // Unlike the code listener, this stream is bound through bindLifecycleIfProvider instead
        // of the activity's DESTROY event.
        EventBus.toObservable(PasswordRequest::class.java)
                .bindLifecycleIfProvider(view)
                .filter { it.action == VerifyAction.FORGOT_PASSWORD }
                .flatMap { password ->
                    RetrofitManager.getNodeApiRetrofit().create(LoginApi::class.java)
                            .resetPassword(LoginQueries.buildResetPasswordQuery(hashMapOf("resetToken" to resetToken!!, "password" to password.password)))
                }

                .subscribe(object : ResponseObserver<UserWrapper<ResetPasswordWrapper>>() {
                    override fun onSuccess(wrapper: UserWrapper<ResetPasswordWrapper>?) {
                        val data = wrapper?.users?.resetPassword
                        // Only a response carrying a profile counts as success. Without one,
                        // nothing is posted or tracked, and the set-password screen gets no
                        // ResultMessage.
                        if (data?.userProfileDTO != null) {
                            reportState(0, "")
                            val v = Hashtable<String, Any>()
                            v["state"] = 0
                            v["info"] = ""
                            // Hands the profile to any LoginDataHolder listener, then finishes
                            // every activity above LoginActivity; false keeps LoginActivity itself
                            // open.
                            EventBus.post(LoginDataHolder(data.userProfileDTO))
                            ActivityUtils.finishToActivity(LoginActivity::class.java, false)
                        }
                    }

                    override fun onFailure(code: Int, info: String, body: UserWrapper<ResetPasswordWrapper>?) {
                        val v = Hashtable<String, Any>()
                        v["state"] = code
                        v["info"] = info
                        EventBus.post(ResultMessage(code, info))
                        reportState(code, info)
                    }

                    override fun showError(error: String) {
                        // Errors without a server code reach the set-password screen and the
                        // tracker with state -1.
                        EventBus.post(ResultMessage(-1, error))
                        reportState(-1, error)
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        resetInProgress = false
                        submitNewPassword()
                    }

                })
    }

    /**
     * Tracks the outcome with its state code and message: 0 and empty text on success.
     */
    private fun reportState(code: Int, info: String) {
        val v = SingleEntryMap.of("state", code)
        v["info"] = info
        EventTracker.trackClick(1, view as TracedPage, v, 4)
    }

}
