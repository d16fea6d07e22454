/*
 * Drives the login page. It validates the entered phone number or email, asks the server whether
 * the account exists, then opens either the verification-code screen for phone or the password
 * screen for email. Results from those screens come back as EventBus events, each subscribed at
 * most once and kept until the fragment's DESTROY event, and each leads to a login request built
 * from the page the view currently shows. A login response either opens a web security check,
 * posts an error back to the screen that sent the credentials, or saves the credentials and hands
 * the profile to LoginActivity. Login outcomes are also reported to the event tracker.
 */
package club.daltelio.ui.login.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.support.v4.app.Fragment
import android.util.ArrayMap
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.ext.lifecycle as bindLifecycleIfProvider
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.country.CountryHelper
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.statistic.user.SingleEntryMap
import club.daltelio.baselibrary.rx.EventBus
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.loadingView as withLoadingView
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.RxDialogFragment as RxFragment
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.login.CountryCache
import club.daltelio.ui.login.LoginActivity
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.LoginQueries
import club.daltelio.ui.login.LoginType
import club.daltelio.ui.login.confirmaccount.ForgotPasswordStarter
import club.daltelio.ui.login.confirmaccount.LoginDataHolder
import club.daltelio.ui.login.inputpassword.ErrorResult
import club.daltelio.ui.login.inputpassword.InputPasswordActivity
import club.daltelio.ui.login.inputpassword.InputPasswordNavigator
import club.daltelio.ui.login.inputpassword.PasswordInput
import club.daltelio.ui.login.model.CheckAccountParams
import club.daltelio.ui.login.model.Country
import club.daltelio.ui.login.model.LoginData
import club.daltelio.ui.login.model.LoginWrapper
import club.daltelio.ui.login.model.UserWrapper
import club.daltelio.ui.login.presenter.LoginContract.Presenter
import club.daltelio.ui.login.presenter.LoginContract.View2
import club.daltelio.ui.login.verify.VerifyAction
import club.daltelio.ui.login.verify.VerifyCodeRequest
import club.daltelio.ui.login.verify.VerifyIntents
import club.daltelio.ui.login.verify.VerifyMethod
import club.daltelio.ui.login.verify.VerifyUser
import club.daltelio.ui.web.CommonWebPageActivity
import club.daltelio.ui.web.bridge.UserProfileLoginHandler
import com.blankj.utilcode.util.ActivityUtils
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import java.net.ConnectException

class LoginPresenter(view: View2, private val fromRegister: Boolean = false)
    : BasePresenter<View2>(view), Presenter {

    private val userAvatars: ArrayMap<String, String> = AppPrefs.getInstance().userAvatars
    /**
     * Stays null until loadDefaultCountry finds a match. While null, the getters below fall back
     * to a length of 10, "+91" and "91".
     */
    private var country: Country? = null

    override fun checkAvatarCache(uid: String) = Pair(userAvatars.containsKey(uid), userAvatars[uid])

    /**
     * Each flag keeps its EventBus stream from being subscribed twice when submitAccount succeeds
     * more than once. No code here resets them.
     */
    private var inputPasswordSubscribed = false
    private var confirmSubscribed = false
    private var verifySubscribed = false

    companion object {
        /**
         * Shared by all instances. It is written in the security-check branch of
         * loginWithCredentials, from whichever page is visible.
         */
        var loginType: LoginType? = null
    }

    override fun getPhoneNumLength() = country?.phoneNumLength ?: 10

    override fun getFormattedCallingCode() = country?.getFormattedCallingCode() ?: "+91"

    private fun getCallingCode() = country?.callingCode ?: "91"

    override fun submitAccount(isPhone: Boolean, input: String) {
        // Phone checks send the calling code and number as named fields; email checks pass the
        // address positionally.
        val params = if (isPhone) {
            CheckAccountParams(1, 2, phoneCode = getCallingCode(), phoneNum = input)
        } else {
            CheckAccountParams(2, 2, input)
        }
        RetrofitManager.getNodeApiRetrofit().create(LoginApi::class.java)
                .checkAccount(LoginQueries.buildCheckAccountQuery(params))
                .bindLifecycleIfProvider(view)
                .subscribe(object : ResponseObserver<Unit>() {
                    override fun onSuccess(result: Unit?) {
                        // Navigation happens first, then the password and confirm-account
                        // listeners are attached. Repeat calls are no-ops because of the flags.
                        openVerifyOrPassword(isPhone, input)
                        observeInputPassword()
                        observeConfirmAccount()
                    }

                    override fun onFailure(code: Int, message: String, t: Unit?) {
                        when (code) {
                            // Code 10600076 shows the not-registered dialog; any other failure
                            // code shows the server's message as a toast.
                            10600076 -> view.showNotRegisteredDialog()
                            else -> ToastUtils.showToast(message)
                        }
                    }

                    override fun onConnectionError(e: ConnectException) {
                        super.onConnectionError(e)
                        // The base handling runs first, then a login-specific network message is
                        // shown.
                        ToastUtils.showToastResource(R.string.network_error_login)
                    }

                    override fun showError(message: String) {
                        // Failures are handled in onFailure.
                    }
                })
    }

    private fun openVerifyOrPassword(isPhone: Boolean, input: String) {
        if (isPhone) {
            // Only the phone path subscribes to VerifyCodeRequest, because only it opens the
            // verification-code screen.
            val intent = VerifyIntents.createIntent(view.context, VerifyAction.LOGIN, VerifyMethod.PHONE,
                    phoneCode = getCallingCode(), phoneNumber = input)
            (view as Fragment).startActivity(intent)
            observeVerifyCode()
        } else {
            InputPasswordNavigator.start(view.context, VerifyMethod.EMAIL, email = input)
        }
    }

    @SuppressLint("CheckResult")
    override fun observeInputPassword() {
        if (!inputPasswordSubscribed) {
            inputPasswordSubscribed = true
            // Ends at the fragment's DESTROY event, so the view must be an RxDialogFragment.
            // Events whose remember flag differs from fromRegister are dropped.
            EventBus.toObservable(PasswordInput::class.java)
                    .bindUntilEvent(view as RxFragment, FragmentEvent.DESTROY)
                    .filter { it.remember == fromRegister }
                    .subscribe({
                        loginWithCredentials(it.password, captchaCode = it.email, captchaKey = it.phone)
                    }, { logException(it) })
        }
    }

    override fun loadDefaultCountry() {
        // Uses the cached list when present, otherwise loads it. If no country matches, find
        // returns null and the defaults stay in force.
        val countries = CountryCache.countryList ?: CountryCache.getCountries()
        val countryCode = CountryHelper.getCountryCode()
        country = countries.find {
            it.countryCode == countryCode
        }
    }

    override fun validateInput(isPhone: Boolean, input: String): String? {
        // Only one check runs for a given isPhone, so at most one message is non-null. For
        // example, isPhone=false skips the phone check entirely and returns either the email
        // message or null.
        val phoneError = if (isPhone && !StringUtils.isValidPhoneNumber(input, getPhoneNumLength()))
            FFApplication.getInstance().getString(R.string.enter_valid_phone_number) else null

        val emailError = if (!isPhone && !StringUtils.isValidEmail(input))
            FFApplication.getInstance().getString(R.string.enter_valid_email) else null

        return emailError ?: phoneError
    }

    @SuppressLint("CheckResult")
    override fun observeConfirmAccount() {
        if (!confirmSubscribed) {
            confirmSubscribed = true
            EventBus.toObservable(LoginDataHolder::class.java)
                    .bindUntilEvent(view as RxFragment, FragmentEvent.DESTROY)
                    .subscribe({
                        // The confirmation screen hands back LoginData, which is saved directly
                        // without another login request.
                        saveLoginData(it.loginData)
                    }, { logException(it) })
        }
    }

    @SuppressLint("CheckResult")
    override fun observeVerifyCode() {
        if (!verifySubscribed) {
            verifySubscribed = true
            EventBus.toObservable(VerifyCodeRequest::class.java)
                    .filter { it.action == VerifyAction.LOGIN }
                    .bindUntilEvent(view as RxFragment, FragmentEvent.DESTROY)
                    .subscribe({
                        // Password is left null, so buildLoginParams takes the verification-code
                        // branch.
                        loginWithCredentials(verifyCode = it.code)
                    }, { logException(it) })
        }
    }

    // Logs in with the password if one is given, otherwise with the verification code.
    private fun loginWithCredentials(
            password: String? = null,
            verifyCode: String? = null,
            captchaKey: String? = null,
            captchaCode: String? = null): Unit {
        val params = buildLoginParams(password, verifyCode, captchaKey, captchaCode)
        // Decides which screen receives errors and whether the tracker gets 1 (password) or 2
        // (code).
        val usingPassword = password != null
        RetrofitManager.getNodeApiRetrofit().create(LoginApi::class.java)
                .login(LoginQueries.buildLoginQuery(params))
                .withLoadingView(view)
                .subscribe(object : ResponseObserver<UserWrapper<LoginWrapper>>() {
                    override fun onSuccess(wrapper: UserWrapper<LoginWrapper>?) {
                        // A null or non-positive transCode counts as a finished login and goes to
                        // handleUserWrapper. A non-null code implies the whole chain was non-null,
                        // so the wrapper!! below cannot throw.
                        wrapper?.users?.login?.transCode.let { code ->
                            if (code != null && code > 0) {
                                val message = wrapper!!.users.login.transMessage ?: ""
                                reportStatistic(code, message, usingPassword)
                                when (code) {
                                    10600001 -> {
                                        // The temporary authorization is stored as a cookie before
                                        // the security page opens.
                                        CookieHelper.setCookie("tmp_authorization",
                                                wrapper.users.login.tmpAuthorization)
                                        val intent = Intent(view.context, CommonWebPageActivity::class.java)
                                        // Phone page gives biz_type=1 and email page gives 2, for
                                        // example "…pages/auth_security?biz_type=1".
                                        val bizType = if (!view.isPhonePageVisible()) 2 else 1
                                        intent.putExtra("url", "${NetworkHelper.baseUrl}pages/auth_security?biz_type=$bizType")
                                        (view.context as Activity).startActivityForResult(intent, 19)
                                        loginType = if (view.isPhonePageVisible()) LoginType.PHONE else LoginType.EMAIL
                                    }
                                    else -> {
                                        // Every other positive code is forwarded as an error to
                                        // the screen that sent the credentials.
                                        navigateToNext(usingPassword, code, message)
                                    }
                                }
                            } else {
                                handleUserWrapper(usingPassword, wrapper)
                            }
                        }
                    }

                    override fun onFailure(code: Int, message: String, wrapper: UserWrapper<LoginWrapper>?) {
                        if (10600054 == code) {
                            // The message is shown in the reset dialog, so the originating screen
                            // gets the code with an empty message. The tracker still records the
                            // full message.
                            showResetPasswordDialog(message)
                            navigateToNext(usingPassword, code, "")
                            reportStatistic(code, message, usingPassword)
                        } else {
                            reportStatistic(code, message, usingPassword)
                            navigateToNext(usingPassword, code, message)
                        }
                    }

                    override fun showError(message: String) {
                        // Failures are handled in onFailure.
                    }
                })
    }

    private fun handleUserWrapper(usingPassword: Boolean, wrapper: UserWrapper<LoginWrapper>?) {
        // Reports state 0 before checking the profile. A success without a profile or uid is still
        // counted but changes nothing else.
        reportStatistic(0, "", usingPassword)
        val data = wrapper?.users?.login?.userProfileDTO
        if (data == null || data.uid == null) {
            return
        }
        if (usingPassword) {
            // A password login closes the password screen; a code login posts VerifyUser(true)
            // instead.
            ActivityUtils.finishActivity(InputPasswordActivity::class.java)
        } else {
            EventBus.post(VerifyUser(true))
        }
        saveLoginData(data)
    }

    private fun navigateToNext(usingPassword: Boolean, code: Int, message: String) {
        if (usingPassword) {
            // Password logins report through ErrorResult; code logins through VerifyUser(false,
            // code, message).
            EventBus.post(ErrorResult(code, message))
        } else {
            EventBus.post(VerifyUser(false, code, message))
        }
    }

    private fun reportStatistic(code: Int, message: String, usingPassword: Boolean) {
        // "b" records the visible page. "state" is the response code, with 0 used for a completed
        // login.
        val params = SingleEntryMap.of("b", if (view.isPhonePageVisible()) "phone" else "email")
        params["state"] = code
        params["info"] = message
        // Needs a current activity that implements TracedPage, or the !! or cast throws.
        EventTracker.trackClickEvent(1, BaseActivity.activity!! as TracedPage,
                params, if (usingPassword) 1 else 2, "api")
    }

    private fun buildLoginParams(password: String?, verifyCode: String?, captchaKey: String?, captchaCode: String?): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        // Fields follow the visible page, not the earlier account check. Phone with a password
        // gives loginType 2, phone with a code gives 1, and email always gives 3.
        if (view.isPhonePageVisible()) {
            // loginTypePassword = 2
            params["loginType"] = if (password != null) 2 else 1
            params["phoneCode"] = view.countryCode
            params["phoneNum"] = view.inputText2
        } else {
            // loginTypeEmail = 3
            params["loginType"] = 3
            params["emailAddr"] = view.inputText2
        }
        if (password != null) {
            params["password"] = password
        } else {
            // With no password the caller must supply verifyCode, or !! throws.
            params["verifyCode"] = verifyCode!!
        }

        // Captcha fields are sent only as a pair; one without the other is dropped.
        if (captchaKey != null && captchaCode != null) {
            params["captchaKey"] = captchaKey
            params["captchaCode"] = captchaCode
        }
        return params
    }

    private fun showResetPasswordDialog(message: String) {
        // Built on the current top activity rather than on the view's context.
        val activity = ActivityUtils.getTopActivity()
        AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.reset_password) { _, _ ->
                    ForgotPasswordStarter.start(activity,
                            if (view.isPhonePageVisible()) VerifyMethod.PHONE else VerifyMethod.EMAIL,
                            if (view.isPhonePageVisible()) view.countryCode else null,
                            view.inputText2,
                            view.inputText2)
                }
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                    // Cancel dismisses the dialog and tells the view its page is loaded.
                    view.onPageLoaded()
                }
                .show()
    }

    private fun saveLoginData(data: LoginData) {
        // A null authorization is saved as an empty string.
        UserProfileLoginHandler.saveCredentials(
                data.showAccount, data.uid, data.authorization ?: "")
        // Overwrites whatever login type the data carried with the one for the visible page.
        data.loginType = if (view.isPhonePageVisible()) LoginType.PHONE else LoginType.EMAIL

        // Pass a data up
        (view.context as LoginActivity).onLoginSuccess(data)
    }
}
