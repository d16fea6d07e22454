/*
 * State is shared across calls: onSubmit stores the calling code and number that phoneCode and the
 * voice-code check read later, and voicePrompt caches the server text once loaded. Each send stops
 * any running countdown, shows the sending text and calls the API. Success starts a countdown from
 * the server's nextSendSecond, and its end re-enables resend and may offer a voice code.
 * Verification results come back through the EventBus subscription made at construction. onDetach
 * must come last, as it stops the countdown and every request and subscription.
 */
package club.daltelio.ui.login.verify

import android.app.Activity
import android.graphics.Color
import club.daltelio.R
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.EventBus
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.ui.login.CountryCache
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.LoginQueries
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.login.model.KEY_VOICE_PROMPT
import club.daltelio.ui.login.model.SEND_METHOD_SMS
import club.daltelio.ui.login.model.SEND_METHOD_VOICE
import club.daltelio.ui.login.model.SendCodeResult
import club.daltelio.ui.login.model.TYPE_LOGIN
import club.daltelio.ui.login.model.TYPE_REGISTER
import club.daltelio.ui.login.model.UserWrapper
import club.daltelio.ui.login.verify.VerifyContract.VerifyPresenter
import club.daltelio.ui.login.verify.VerifyContract.VerifyView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.util.concurrent.TimeUnit

/**
 * Runs the verify screen: sends the SMS, voice or email code through LoginApi.sendSms, counts down
 * to the next allowed send, and hands a complete code to the flow that opened the screen as a
 * VerifyCodeRequest on the EventBus. That flow answers with a VerifyUser: true on success, else
 * false with the error code and message.
 */
class VerifyCodePresenter(view: VerifyView) : BasePresenter<VerifyView>(view), VerifyPresenter {

    /**
     * Once this is disposed in onDetach, anything added to it later is disposed at once, as
     * CompositeDisposable does.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept outside disposables so a new send can stop the running countdown and nothing else.
     */
    private var countdown: Disposable? = null
    /**
     * Set only by onSubmit; the email path leaves them as they were.
     */
    private var callingCode: String? = null
    private var phoneNum: String? = null
    /**
     * Null until loadVoicePrompt receives a non-blank value, and never reloaded after that.
     */
    private var voicePrompt: String? = null

    /**
     * The message of the voice-code confirm dialog: the server's voicePrompt when it has been
     * loaded, else the built-in text with the number.
     */
    override val phoneCode: String
        get() = voicePrompt ?: view.context.getString(R.string.voice_code_prompt, "+$callingCode $phoneNum")

    /**
     * Errors on this stream are only logged.
     */
    init {
        disposables.add(EventBus.toObservable(VerifyUser::class.java)
                .subscribe({ onVerifyResult(it) }, { it.logException() }))
    }

    /**
     * Returns true when a required field is blank. The phone method needs both calling code and
     * number, so code "91" with number " " gives true; other methods check only the email.
     */
    override fun validateInput(action: VerifyAction, method: VerifyMethod, phoneCode: String?, phoneNum: String?, email: String?): Boolean {
        return if (method == VerifyMethod.PHONE) phoneCode.isNullOrBlank() || phoneNum.isNullOrBlank() else email.isNullOrBlank()
    }

    /**
     * recentUser both chooses voice sending and tells sendCode the request was by voice, which
     * decides where a failure is shown.
     */
    override fun onSubmit(action: VerifyAction, code: String, account: String, recentUser: Boolean) {
        callingCode = code
        phoneNum = account
        sendCode(hashMapOf("sendType" to sendTypeOf(action),
                "sendMethod" to if (recentUser) SEND_METHOD_VOICE else SEND_METHOD_SMS,
                "phoneCode" to code, "phoneNum" to account), recentUser)
    }

    // For the email method phoneCode holds the email address.
    override fun onSendCode(action: VerifyAction, phoneCode: String) {
        sendCode(hashMapOf("sendType" to sendTypeOf(action), "sendMethod" to SEND_METHOD_SMS, "email" to phoneCode), false)
    }

    /**
     * account is the typed code and goes to the flow that opened this screen; bizCode is the
     * password, set only for an email sign-up, whose request carries it as the token.
     */
    override fun onCodeSent(account: String, action: VerifyAction, bizCode: String?) {
        // The loading state lasts until the flow answers with a VerifyUser.
        view.showLoading()
        EventBus.post(VerifyCodeRequest(account, action, bizCode))
    }

    override fun onDetach() {
        super.onDetach()
        countdown?.dispose()
        disposables.dispose()
    }

    // Sign-up asks for a register code; login and password reset are for an existing account.
    private fun sendTypeOf(action: VerifyAction) = if (action == VerifyAction.SIGNUP) TYPE_REGISTER else TYPE_LOGIN

    private fun sendCode(params: Map<String, Any?>, byVoice: Boolean) {
        // Only one countdown may update the send text at a time.
        countdown?.dispose()
        view.disableResend()
        view.setSendTextCode(view.context.getString(R.string.sending), DISABLED_COLOR)
        disposables.add(RetrofitManager.getNodeApiRetrofit().create(LoginApi::class.java)
                .sendSms(LoginQueries.buildSendCodeQuery(params))
                .subscribeWith(object : ResponseObserver<UserWrapper<SendCodeResult>>() {
                    override fun onSuccess(result: UserWrapper<SendCodeResult>?) {
                        // A missing link anywhere from result to nextSendSecond falls back to
                        // DEFAULT_INTERVAL.
                        startCountdown(result?.users?.sendCode?.nextSendSecond ?: DEFAULT_INTERVAL, byVoice)
                    }

                    override fun onFailure(code: Int, message: String, result: UserWrapper<SendCodeResult>?) {
                        // No countdown starts after a failure, so the user may send again at once.
                        view.enableResend()
                        // A voice request reports on the voice-code view, an SMS or email request
                        // in a dialog.
                        if (byVoice) view.showToast(message) else view.showTips(message)
                    }

                    override fun onConnectionError(e: ConnectException) {
                        view.showNetworkError()
                    }

                    override fun showError(message: String) {
                        // Resend is re-enabled without showing the message here.
                        view.enableResend()
                    }
                }))
    }

    private fun startCountdown(seconds: Int, byVoice: Boolean) {
        view.disableResend()
        view.setSendTextCode(view.context.getString(R.string.resend_countdown, seconds), DISABLED_COLOR)
        // intervalRange emits 1 up to seconds, one value per second, the first after one second.
        // With 60, the text reads 60 at once and then 59 down to 1; the 60th tick gives 0 and is
        // skipped, and completion re-enables resend.
        countdown = Observable.intervalRange(1, seconds.toLong(), 1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val left = seconds - it
                    if (left > 0) {
                        view.setSendTextCode(view.context.getString(R.string.resend_countdown, left), DISABLED_COLOR)
                    }
                }, { it.logException() }, {
                    view.enableResend()
                    // Once an SMS has run out its wait, a country with voice codes also offers a
                    // call.
                    if (!byVoice && callingCode != null && supportsVoiceCode(callingCode!!)) {
                        // The prompt loads in the background; until it arrives, phoneCode uses the
                        // built-in text.
                        loadVoicePrompt()
                        view.showVoiceCode()
                    }
                })
    }

    /**
     * The cached country list is used when present; a country matches only by an equal calling
     * code string with voiceCode set.
     */
    private fun supportsVoiceCode(callingCode: String): Boolean =
            (CountryCache.countryList ?: CountryCache.getCountries()).any { it.callingCode == callingCode && it.voiceCode }

    private fun loadVoicePrompt() {
        if (voicePrompt != null) return
        disposables.add(RetrofitManager.getService(LoginApi::class.java)
                .getConfig(KEY_VOICE_PROMPT)
                .subscribeWith(object : ResponseObserver<Config>() {
                    override fun onSuccess(config: Config?) {
                        // A blank or missing prompt leaves voicePrompt null, so the built-in text
                        // stays.
                        config?.voicePrompt?.takeIf { it.isNotBlank() }?.let { voicePrompt = it }
                    }

                    // The built-in prompt stays in use.
                    override fun showError(message: String) {
                    }
                }))
    }

    private fun onVerifyResult(result: VerifyUser) {
        // VerifyUser carries success, then the error code and message of a failure.
        if (result.recentUser) {
            // The countdown is stopped before the screen closes.
            countdown?.dispose()
            view.showVerifySuccess()
            (view.context as? Activity)?.finish()
        } else {
            // On failure, code input reopens so the user can type again.
            view.enableCodeInput()
            val message = result.account
            if (message.isNullOrEmpty()) {
                // The flow has already shown its own message; only the verifying state is cleared.
                view.hideStatus()
            } else {
                view.showError(message)
            }
        }
    }

    companion object {
        /**
         * The grey of the send text while a send or countdown is running.
         */
        private val DISABLED_COLOR = Color.parseColor("#cccccc")
        // Seconds to wait before a resend when the server gives no nextSendSecond.
        private const val DEFAULT_INTERVAL = 60
    }
}
