/*
 * Shows a previously used account, with its avatar and a masked account label, and lets the user
 * log in again through the flow that account used. The account arrives as a LoginData parcel in
 * the fragment arguments. onPreActivityCreated reads it, and it must be set before initData builds
 * the views from it. Login clicks go through LoginClickListener, which calls back into the verify
 * and social-login methods here. Those methods start the next screen or hand off to the host
 * LoginActivity, and the verify methods also register LoginPresenter observers. The phone-page
 * flag decides which stored detail the presenter reads as the account text.
 */
package club.daltelio.ui.login.loginmethod

import android.text.TextUtils
import club.daltelio.R
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.view.BaseMvpFragment2
import club.daltelio.fresco.FrescoUtils
import club.daltelio.ui.login.LoginActivity
import club.daltelio.ui.login.LoginDestination
import club.daltelio.ui.login.LoginType
import club.daltelio.ui.login.inputpassword.InputPasswordNavigator
import club.daltelio.ui.login.model.LoginData
import club.daltelio.ui.login.presenter.LoginContract
import club.daltelio.ui.login.presenter.LoginPresenter
import club.daltelio.ui.login.verify.VerifyAction
import club.daltelio.ui.login.verify.VerifyIntents
import club.daltelio.ui.login.verify.VerifyMethod
import kotlinx.android.synthetic.main.fragment_recent_user_login.*

@EventId(eventCode = 41)
class RecentUserLoginFragment : BaseMvpFragment2<LoginContract.Presenter>(), LoginContract.View2 {
    // This is set only from the arguments, and every later method reads it, so reading it before
    // it is set throws.
    lateinit var userInfo: LoginData
    private var isPhoneLogin = true
    private var isEmailPageVisible = true
    private var isPasswordPageVisible = true

    override fun getLayoutId() = R.layout.fragment_recent_user_login

    fun createPresenter2() = createPresenter()

    override fun createPresenter(): LoginContract.Presenter = LoginPresenter(this, true)

    override fun onPreActivityCreated() {
        super.onPreActivityCreated()
        arguments?.let {
            // Because let is inline, this return leaves onPreActivityCreated itself, so a missing
            // parcel leaves isPhoneLogin at true.
            userInfo = it.getParcelable("user_info") ?: return
            isPhoneLogin = userInfo.loginType === LoginType.PHONE
        }
    }

    override fun initViews() = Unit
    override fun initData() {
        super.initData()
        if (!TextUtils.isEmpty(userInfo.headIcon)) {
            FrescoUtils.getInstance().newConfig()
                .setImageView(iv_avatar)
                .setUrl(userInfo.headIcon).setRounded(true).display()
        }
        tv_account.text = getMaskedAccount()
        tv_login.setOnClickListener(LoginClickListener(userInfo, this))

        tv_switch.setOnClickListener {
            EventTracker.trackClick(5, this, null, 3)
            (activity as LoginActivity).navigateTo(LoginDestination.LOGIN, null)
        }
        bottom_layout.setModeChangedListener {
            EventTracker.trackClick(6, this, null, 3)
        }
    }

    // The host must be a LoginActivity, otherwise the cast throws.
    internal fun onGoogleLogin() {
        (activity as LoginActivity).setContentWithStatusBar(1)
    }

    internal fun onFacebookLogin() {
        (activity as LoginActivity).notifyLayoutHelper(1)
    }

    // Opens the password page, then registers the presenter observers.
    internal fun openEmailVerify(loginData: LoginData) {
        InputPasswordNavigator.start(
            context,
            VerifyMethod.EMAIL,
            true,
            null,
            null,
            loginData.loginEmail
        )
        presenter.observeInputPassword()
        presenter.observeConfirmAccount()
    }

    internal fun openPhoneVerify(loginData: LoginData) {
        val intent = VerifyIntents.createIntent(
            context, VerifyAction.LOGIN, VerifyMethod.PHONE, true,
            loginData.phoneAreaCode, loginData.phoneNum
        )
        startActivity(intent)
        // Unlike the email path, the phone path also listens for the verify-code result.
        presenter.observeVerifyCode()
        presenter.observeInputPassword()
        presenter.observeConfirmAccount()
    }

    private val accountText: String?
        get() {
            if (userInfo.loginType != null) {
                when (userInfo.loginType) {
                    // For example, area code 1 and number 5551234 give "+1 5551234".
                    LoginType.PHONE -> return "+" + userInfo.phoneAreaCode + " " + userInfo.phoneNum
                    LoginType.EMAIL -> return userInfo.loginEmail
                    // Social accounts show their email when one is stored and fall back to the
                    // provider uid.
                    LoginType.FACEBOOK -> return if (!TextUtils.isEmpty(userInfo.loginEmail)) {
                        userInfo.loginEmail
                    } else {
                        userInfo.facebookUid
                    }
                    LoginType.GOOGLE -> return if (!TextUtils.isEmpty(userInfo.loginEmail)) {
                        userInfo.loginEmail
                    } else {
                        userInfo.googleUid
                    }
                    else -> {
                    }
                }
            }

            // This is reached only when the login type is null or matches none of the cases above.
            return userInfo.nickname
        }

    private fun getMaskedAccount(): String {
        var mask = accountText
        if (mask == null) mask = ""
        // Short values are shown whole, which also keeps maskMiddle from computing out-of-range
        // indices on one- or two-character strings.
        if (mask.length <= 3) return mask
        if (userInfo.loginType != null) {
            when (userInfo.loginType) {
                // maskMiddle keeps the first length/2-1 characters and the last length-length/2-2
                // characters, so "12345678" becomes "123***78" and "1234" becomes "1***".
                LoginType.PHONE -> mask = maskMiddle(mask)
                LoginType.EMAIL -> mask = maskEmail(mask)
                LoginType.FACEBOOK -> mask =
                        if (TextUtils.isEmpty(userInfo.loginEmail)) {
                            maskMiddle(mask)
                        } else {
                            maskEmail(mask)
                        }
                LoginType.GOOGLE -> mask =
                        if (TextUtils.isEmpty(userInfo.loginEmail)) {
                            maskMiddle(mask)
                        } else {
                            maskEmail(mask)
                        }
                else -> {
                }
            }
        }
        // A null or unknown login type leaves the account text unmasked.
        return mask
    }

    // Masks the local part of the address and keeps everything from '@' on
    private fun maskEmail(email: String): String {
        val atSymbol = email.indexOf("@")
        return if (atSymbol > 3) {
            maskMiddle(email.substring(0, atSymbol)) + email.substring(atSymbol)
        } else {
            email[0].toString() + "*".repeat(atSymbol - 1) + email.substring(atSymbol)
        }
    }

    // Replaces the middle characters with "***"
    private fun maskMiddle(account: String) =
        (account.substring(0, account.length / 2 - 1) + "***"
                + account.substring(account.length / 2 + 2, account.length))

    // The !! throws if the stored area code is null.
    override val countryCode get() = userInfo.phoneAreaCode!!
    override fun isPhonePageVisible(): Boolean {
        return isPhoneLogin
    }

    // This lets the presenter switch which stored detail inputText2 returns.
    override fun setPhonePageVisible(visible: Boolean) {
        isPhoneLogin = visible
    }

    // While the phone-page flag is set this returns the stored phone number, otherwise the stored
    // email, and a null becomes an empty string.
    override val inputText2: String get() {
        return (if (isPhonePageVisible()) {
            userInfo.phoneNum
        } else {
            userInfo.loginEmail
        }) ?: ""
    }

    override fun setEmailPageVisible(visible: Boolean) {
        isEmailPageVisible = visible
    }

    fun setPasswordPageVisible(visible: Boolean) {
        isPasswordPageVisible = visible
    }

    // This page never submits a typed account, so the presenter has no unregistered account to
    // report here.
    override fun showNotRegisteredDialog() = Unit
}
