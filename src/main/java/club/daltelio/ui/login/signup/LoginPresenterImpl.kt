/*
 * Runs the sign-up screen's network flows: the account check, sign-up through the node API, and
 * loading the country list, with each outcome reported to the LoginView. Both checkAccount and
 * signUp2 can get the captcha code 10600086. Each then subscribes at most once per presenter to
 * the LoginPlaceholder event on EventBus, and the shared lastRequestIsCheck flag picks which
 * listener acts, so only the kind of request that hit the captcha last resumes. A sign-up for an
 * existing user parks its LoginData in pendingLoginData until resumeLogin is called, while a new
 * user goes straight to openSetPassword. The listeners end when the fragment's view is destroyed.
 */
package club.daltelio.ui.login.signup

import android.text.TextUtils
import club.daltelio.R
import club.daltelio.baselibrary.ext.lifecycle as bindLifecycleIfProvider
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.EventBus
import club.daltelio.baselibrary.rx.loadingView as withLoadingView
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.statistic.user.SingleEntryMap
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.RxDialogFragment as RxFragment
import club.daltelio.ui.login.CountryCache
import club.daltelio.ui.login.LoginActivity
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.LoginQueries
import club.daltelio.ui.login.LoginType
import club.daltelio.ui.login.model.CheckAccountParams
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.login.model.Country
import club.daltelio.ui.login.model.LoginData
import club.daltelio.ui.login.model.SignUpParams
import club.daltelio.ui.login.model.SignUpWrapper
import club.daltelio.ui.login.model.UserWrapper
import club.daltelio.ui.login.setpassword.SetPasswordLauncher
import club.daltelio.ui.login.signup.LoginContract.LoginPresenter
import club.daltelio.ui.login.signup.LoginContract.LoginView
import club.daltelio.ui.login.verify.VerifyAction
import club.daltelio.ui.login.verify.VerifyUser
import club.daltelio.ui.web.bridge.UserProfileLoginHandler
import com.blankj.utilcode.util.ActivityUtils
import com.trello.rxlifecycle2.android.FragmentEvent.DESTROY_VIEW
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.ConnectException

/**
 * The view must be an RxDialogFragment at runtime, because the country and captcha paths cast it
 * to one.
 */
class LoginPresenterImpl(view: LoginView) : BasePresenter<LoginView>(view), LoginPresenter {
    /**
     * True when the latest captcha prompt came from checkAccount and false when it came from
     * signUp2; both EventBus listeners filter on it.
     */
    private var lastRequestIsCheck = true

    /**
     * Existing-user profile from a sign-up, replayed by resumeLogin; it stays set after use.
     */
    private var pendingLoginData: LoginData? = null
    /**
     * Guards the sign-up retry subscription so that repeated captcha failures add no second
     * listener; nothing here sets it back to false.
     */
    private var alreadyAwaitingTrigger = false
    /**
     * The newest parameters that hit the captcha; the retry sends these, so a later failed attempt
     * replaces an earlier one.
     */
    private var lastSignUpParams: SignUpParams? = null
    /**
     * Same one-subscription guard as alreadyAwaitingTrigger, used for the account-check listener.
     */
    private var alreadyAwaitingCheckTrigger = false

    /**
     * Unlike checkAccount, this request has no lifecycle binding and no loading view.
     */
    override fun signUp2(params: SignUpParams) {
        RetrofitManager
                .getNodeApiRetrofit()
                .create(LoginApi::class.java)
                .signUp(LoginQueries.buildSignUpQuery(params))
                .subscribe(object : ResponseObserver<UserWrapper<SignUpWrapper>>() {
                    override fun onSuccess(wrapper: UserWrapper<SignUpWrapper>?) {
                        trackApiResult()
                        val signUp = wrapper?.users?.signUp
                        // A response without a uid is dropped after it is tracked, so the view
                        // gets no call.
                        if (signUp?.userProfileDTO?.uid == null) return

                        // Only an explicit true counts as an existing user; null or false goes to
                        // the set-password path.
                        if (signUp.fromExistUser == true) {
                            pendingLoginData = signUp.userProfileDTO
                            // For example, phoneCode 44 and phoneNum 7700 display as "+44 7700".
                            view.showAccountText("+${params.phoneCode} ${params.phoneNum}")
                        } else {
                            openSetPassword(signUp.userProfileDTO)
                        }
                    }

                    override fun onFailure(code: Int, message: String, wrapper: UserWrapper<SignUpWrapper>?) {
                        trackApiResult(code, message)
                        when (code) {
                            // Closes LoginActivity first, then shows the server message as an
                            // account error.
                            10600082 -> {
                                ActivityUtils.finishActivity(LoginActivity::class.java, false)
                                view.showAccountError(message)
                            }
                            10600086 -> {
                                // Falls back to the phone number when emailAddr is empty; the
                                // parts are joined with no separator, so 44 and 7700 become
                                // "447700".
                                val account = if (TextUtils.isEmpty(params.emailAddr))
                                    params.phoneCode + params.phoneNum
                                else
                                    params.emailAddr
                                view.showCaptchaAccount(account)
                                // Setting this to false makes the sign-up listener pass its filter
                                // and mutes the check listener.
                                lastRequestIsCheck = false
                                lastSignUpParams = params
                                if (!alreadyAwaitingTrigger) {
                                    alreadyAwaitingTrigger = true
                                    // retry the sign-up once the captcha is passed, unless a check request came later
                                    EventBus.toObservable(LoginPlaceholder::class.java)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .bindUntilEvent(view as RxFragment, DESTROY_VIEW)
                                            .filter { !lastRequestIsCheck }
                                            .subscribe {
                                               // Retries with the latest params; a new captcha
                                               // failure does not add another listener because of
                                               // the guard.
                                               signUp2(lastSignUpParams ?: params)
                                            }
                                }
                            }
                            else -> {
                                // Every other failure code is broadcast as an unverified
                                // VerifyUser that carries the code and message.
                                EventBus.post(VerifyUser(false, code, message))
                            }
                        }
                    }

                    // The empty override skips the base implementation, so errors that are routed
                    // here show nothing.
                    override fun showError(message: String) {
                    }
                })
    }

    /**
     * The defaults of 0 and an empty string record a success. The entry notes which page was
     * visible, and the top activity must be a BaseActivity for the cast to succeed.
     */
    private fun trackApiResult(i: Int = 0, info: String = "") {
        val map = SingleEntryMap.of("info", info)
        map["b"] = if (view.isPhonePageVisible()) "phone" else "email"
        map["state"] = i
        val activity = ActivityUtils.getTopActivity()
        EventTracker.trackClickEvent(1, activity as BaseActivity, map, 2, "api")
    }

    /**
     * Posts a successful VerifyUser and tags the login type from the visible page before the view
     * and the set-password screen see the data. The credentials are saved last, and a null
     * authorization is stored as an empty string.
     */
    private fun openSetPassword(loginData: LoginData) {
        EventBus.post(VerifyUser(true))

        loginData.loginType = if (view.isPhonePageVisible()) LoginType.PHONE else LoginType.EMAIL
        view.showLoginData(loginData)
        SetPasswordLauncher.start(view.context, VerifyAction.SIGNUP)

        UserProfileLoginHandler.saveCredentials(
                loginData.showAccount,
                loginData.uid,
                loginData.authorization ?: ""
        )
    }


    override fun loadCountries() {
        // A non-empty cache is served without a network call.
        if (ListUtils.isNotEmpty(CountryCache.getCountries())) {
            val countries = CountryCache.getCountries()
            view.showCountryList(countries!!)
        } else {
            // Fetches the "allCountriesInfo" config, tied to the fragment lifecycle and shown with
            // the loading view.
            RetrofitManager.getService(LoginApi::class.java)
                    .getConfig("allCountriesInfo")
                    .bindToLifecycle(view as RxFragment)
                    .withLoadingView(view)
                    .subscribe(object : ResponseObserver<Config>() {
                        override fun onSuccess(config: Config?) {
                            val countryList = config?.countryList
                            // A missing country list leaves the view unchanged.
                            if (countryList != null) {
                                view.showCountryList(countryList)
                            }
                        }

                        // Passes the message to the view and then falls back to whatever
                        // CountryCache holds.
                        override fun showError(message: String) {
                            view.onJsMessage(message)
                            var country: List<Country>? = CountryCache.getCountries()
                            if (country == null) {
                                // backup
                                country = CountryCache.getCountries()
                            }
                            view.showCountryList(country)
                        }

                    })
        }
    }

    /**
     * Does nothing until signUp2 has stored an existing user.
     */
    override fun resumeLogin() {
        pendingLoginData?.let {
            openSetPassword(it)
        }
    }

    override fun checkAccount(email: String?, area: String?, tel: String?) {
        // auth type 2 for an e-mail account, 1 for a phone account
        val checkAccountParams = CheckAccountParams(
                if (email != null) 2 else 1,
                1,
                email,
                area,
                tel
        )
        // Unlike signUp2, this request binds to the view's lifecycle when one is provided and
        // shows the loading view.
        RetrofitManager
                .getNodeApiRetrofit()
                .create(LoginApi::class.java)
                .checkAccount(LoginQueries.buildCheckAccountQuery(checkAccountParams))
                .bindLifecycleIfProvider(view)
                .withLoadingView(view)
                .subscribe(object : ResponseObserver<Unit>() {

                    // Any success response moves the view to password login.
                    override fun onSuccess(empty: Unit?) {
                        view.showPasswordLogin()
                    }

                    // Keeps the base connection handling and adds a network-error toast.
                    override fun onConnectionError(e: ConnectException) {
                        super.onConnectionError(e)
                        ToastUtils.showToastResource(R.string.network_error_login)
                    }

                    override fun onFailure(code: Int, message: String, empty: Unit?) {
                        // The email wins when it is present; otherwise the area code and phone
                        // number are joined, so 44 and 7700 give "447700".
                        val account = email ?: area + tel
                        when (code) {
                            // An email account shows the account text, while a phone account moves
                            // on to password login.
                            10600052 -> {
                                if (email != null) {
                                    view.showAccountText(account)
                                } else {
                                    view.showPasswordLogin()
                                }
                            }
                            10600086 -> {
                                // Set before subscribing, so the listener passes its filter unless
                                // a later signUp2 captcha turns the flag back to false.
                                lastRequestIsCheck = true
                                view.showCaptchaAccount(account)
                                if (!alreadyAwaitingCheckTrigger) {
                                    alreadyAwaitingCheckTrigger = true
                                    // continue to password login once the captcha is passed, unless a sign-up came later
                                    EventBus.toObservable(LoginPlaceholder::class.java)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .filter { lastRequestIsCheck }
                                            .bindUntilEvent(view as RxFragment, DESTROY_VIEW)
                                            .subscribe {
                                                view.showPasswordLogin()
                                            }
                                }
                            }
                            else -> {
                                // Any other code shows the server message as a toast.
                                ToastUtils.showToast(message)
                            }
                        }
                    }

                    // The empty override skips the base implementation here as well.
                    override fun showError(message: String) {
                    }
                })
    }

}
