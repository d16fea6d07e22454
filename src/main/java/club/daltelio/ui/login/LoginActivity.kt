/*
 * Runs the login flow. It picks a start page from intent extras or a stored user record, leaves
 * page switching to a LoginNavigator and sets a title for each page. Google and Facebook results
 * are passed back to their handlers. When the presenter reports success, the user JSON, gender and
 * avatar are saved to AppPrefs, and the activity finishes with RESULT_OK and an optional absolute
 * redirect URL. The handlers and the navigator are only created in onPostInit, and every use of
 * them is null-safe, so earlier calls do nothing.
 */
package club.daltelio.ui.login

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.utils.IllegalVerify
import club.daltelio.baselibrary.utils.JsonUtils2
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseFragment2
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.view.BaseMvpFragment2
import club.daltelio.system.UserInfo2
import club.daltelio.ui.accountnew.model.UserInfo
import club.daltelio.ui.login.model.LoginData
import club.daltelio.ui.login.thirdparty.FacebookLoginHandler
import club.daltelio.ui.login.thirdparty.GoogleLoginHandler
import club.daltelio.widget.CustomTitleLinearLayout
import kotlinx.android.synthetic.main.activity_login.*

@Route(paths = ["/login"])
class LoginActivity : BaseMVPActivity<LoginContract.LoginPresenter>(),
        LoginContract.LoginView {
    override fun readIntentExtras() {
        super.readIntentExtras()
        // A null or empty loginTypeArg leaves loginType null, so onPostInit ignores the account
        // extras and falls back to the stored user record.
        loginType = loginTypeArg.takeIf { it != null && !TextUtils.isEmpty(it) }?.let { LoginType.fromName(it) }
        IllegalVerify.runSecurityChecks(this@LoginActivity)
    }

    @JvmField
    var loginTypeArg: String? = null

    fun onExtraInit() {}

    private var progressDialog: ProgressDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_login

    private var loginType: LoginType? = null
    private var pageController: LoginNavigator? = null
    @JvmField
    var redirectUrl: String = ""
    @JvmField
    var accountName: String = ""
    @JvmField
    var accountAvatar: String = ""
    @JvmField
    var phoneCode: String = ""

    override fun onPostInit() {
        super.onPostInit()
        socialLoginHelper = GoogleLoginHandler(this)
        layoutHelper = FacebookLoginHandler(this)
        pageController = LoginNavigator(this)
        title_layout.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                handleBack()
            }
        })
        // Extras take priority over storage. For non-phone types the account name goes into the
        // email/account slot, and for PHONE it goes into the phone slot.
        var userInfo = if (loginType != null && accountName.length > 0) {
            val qAccount = if (loginType != LoginType.PHONE) accountName else ""
            val userPhone = if (loginType === LoginType.PHONE) accountName else ""
            LoginData(accountAvatar, null, null, null, null, qAccount, null, null, phoneCode, null, null, userPhone, null, null, null, null, loginType)
        } else {
            val appPrefs = AppPrefs.getInstance()
            val userInfoJson = appPrefs.userInfo
            if (!TextUtils.isEmpty(userInfoJson)) {
                var loginData = JsonUtils2.fromJson<LoginData>(userInfoJson)
                // If the stored JSON lacks the email or phone its type needs, the same JSON is
                // parsed again as UserInfo and mapped field by field, with the calling code placed
                // before the phone number.
                if (isLoginDataIncomplete(loginData)) {
                    var data2 = JsonUtils2.fromJson<UserInfo>(userInfoJson)
                    val type = data2?.loginType
                    val iconStr = data2?.avatar
                    val qAccount = data2?.userEmail
                    val showAccount = data2?.showAccount
                    val userPhone = data2?.callingCode + data2?.userPhone
                    loginData = LoginData(iconStr, showAccount, null, null, null, qAccount, data2?.facebookUid, data2?.googleUid, data2?.callingCode, null, null, userPhone, null, null, null, null, type)
                }
                loginData
            } else null
        }
        // Only a record with a login type opens the recent-login page, passed as the "user_info"
        // parcelable. Otherwise the index page is shown.
        if (userInfo != null && userInfo.loginType != null) {//recent login
            val bundle = Bundle()
            bundle.putParcelable("user_info", userInfo)
            navigateTo(LoginDestination.RECENT_LOGIN, bundle)
        } else {
            navigateTo(LoginDestination.INDEX, null)
        }
    }

    // True only for EMAIL without loginEmail, or PHONE without loginPhone. A null record or any
    // other type counts as complete.
    private fun isLoginDataIncomplete(loginData: LoginData?): Boolean =
            (loginData?.loginType === LoginType.EMAIL && loginData?.loginEmail == null) || (loginData?.loginType === LoginType.PHONE && loginData?.loginPhone == null)

    override fun onLateInit() {
        super.onLateInit()
        presenter.refreshState()
    }

    fun createPresenter2(): BaseContract.Presenter<*>? {
        return createPresenter()
    }
    override fun createPresenter(): LoginContract.LoginPresenter {
        return LoginPresenter(this)
    }

    private var socialLoginHelper: GoogleLoginHandler? = null
    private var layoutHelper: FacebookLoginHandler? = null

    // Request code 99 goes to the Google handler. For 19, the activity closes as logged in only if
    // an Authorization cookie is now set.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 99) {
            socialLoginHelper?.handleSignInResult(data)
        } else if (requestCode == 19) {
            val autho = CookieHelper.getCookieValue("Authorization")
            if (!TextUtils.isEmpty(autho)) {
                finishWithRedirect()
            }
        }
    }

    // Starts Google login with the given color.
    fun setContentWithStatusBar(color: Int) {
        socialLoginHelper?.loginWithGoogle(color)
    }

    // Starts Facebook login with the given color.
    fun notifyLayoutHelper(color: Int) {
        layoutHelper?.loginWithFacebook(color)
    }

    // LOGIN and RECENT_LOGIN share one title and SIGN_UP has its own. Every other destination uses
    // the combined title, which is set even while the navigator is null.
    override fun navigateTo(pageType: LoginDestination, args: Bundle?) {
        pageController?.navigateTo(pageType, args)
        val currentTitle = when (pageType) {
            LoginDestination.LOGIN, LoginDestination.RECENT_LOGIN -> R.string.login_title
            LoginDestination.SIGN_UP -> R.string.sign_up
            else -> R.string.account_login_sign_up
        }
        title_layout.setTitleCenter(getString(currentTitle))
    }

    override fun onBackPressed() {
        handleBack()
    }

    // The navigator handles back first. Only an explicit false closes the activity, with RESULT_OK
    // and no redirect. A null navigator yields null rather than false, so back then does nothing.
    private fun handleBack() {
        com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(this)
        if (pageController?.onBackPressed() == false) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    // A cancelled third-party login leaves the user on the current page.
    override fun onCancel() {}

    override fun onLoginError(message: String) {
        if (message.length > 0) {
            ToastUtils.showToast(message)
        }
    }

    fun applyStatusBarStyle(): CustomTitleLinearLayout = title_layout

    // onPostInit reads this saved JSON on a later launch to offer recent login.
    override fun onLoginSuccess(loginData: LoginData) {
        val jsonObj = JsonUtils2.toJson(loginData)
        val appPrefs = AppPrefs.getInstance()
        appPrefs.userInfo = jsonObj

        val qaccount = loginData.loginEmail ?: loginData.loginPhone

        val newGender = loginData.sex
        // A NONE value leaves the previously selected gender and the gender cookie untouched.
        if (newGender != UserInfo2.NONE) {
            appPrefs.selectGender = newGender
            CookieHelper.setGender()
            CookieHelper.flushCookies()
        }

        // Email takes precedence over phone as the key for the cached avatar. Nothing is cached
        // without both a key and an icon.
        if (qaccount != null && !TextUtils.isEmpty(loginData.headIcon)) {
            val appPrefs = AppPrefs.getInstance()
            appPrefs.addUserAvatar(qaccount, loginData.headIcon)
        }
        finishWithRedirect()
    }

    private fun finishWithRedirect() {
        val result = Intent()
        // The substring drops the base URL's last character, so a base ending in "/" joined with
        // "/a" gives a single slash. Absolute redirects pass through unchanged.
        if (redirectUrl.length > 0) {
            val fullRedirectUrl = if (redirectUrl.startsWith("/")) StringBuilder().append(NetworkHelper.baseUrl.substring(0, NetworkHelper.baseUrl.length - 1)).append(redirectUrl).toString()
            else redirectUrl
            result.putExtra("redirect_url", fullRedirectUrl)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onReload() {
        super.onReload()
        // The dialog is built once, indeterminate and not cancelable, and then reused.
        // onPageLoaded only hides it; onDestroy dismisses it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "", true, false)
        } else {
            progressDialog?.show()
        }
    }

    override fun onDestroy() {
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }

    override fun onPageLoaded() {
        super.onPageLoaded()
        progressDialog?.hide()
    }

    // Returns the current fragment's page id, or 0 when there is no fragment or it is not a
    // BaseMvpFragment2. getTraceInfo stamps this id on the trace.
    override fun getPageId(): Int = (pageController?.getCurrentFragment() as? BaseMvpFragment2<*>)?.getPageId() ?: 0
    override fun getTraceInfo(): TraceInfo? = super.getTraceInfo()?.apply { pageId = this@LoginActivity.getPageId() }

    // Reads the previous fragment, not the current one. Returns null if that fragment is not a
    // BaseFragment2.
    fun getCurrentPageId() = (pageController?.getPreviousFragment() as? BaseFragment2)?.getPageId()

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.base_slide_no_change, R.anim.base_slide_to_bottom)
    }

    companion object {
        /**
         * Posting defers the work until the view has been laid out, so its height and window
         * position are known.
         */
        fun alignToBottom(view: View, offset: Float) {
            view.post(ViewPositionRunnable(view, offset))
        }

        private class ViewPositionRunnable(val view: View, val offset: Float) : Runnable {
            override fun run() {
                val loc = IntArray(2)
                view.getLocationInWindow(loc)
                val navigationBarHeight = ScreenUtils.dp2px(FFApplication.helper.getApplication(), offset)
                // Computes a top margin that puts the view's bottom offset dp above the screen
                // bottom. For example, a 2000px screen, a view top at 300, a height of 100 and
                // 96px of offset give 1504.
                val realHeight = ScreenUtils.getScreenHeight() - loc[1] - view.height - navigationBarHeight


                val layoutParams = view.layoutParams
                // Only RelativeLayout and ConstraintLayout params get the margin. Other params are
                // reassigned unchanged, but the view is still made visible.
                if (layoutParams is RelativeLayout.LayoutParams) {
                    layoutParams.setMargins(0, realHeight, 0, 0)
                }
                if (layoutParams is ConstraintLayout.LayoutParams) {
                    layoutParams.setMargins(0, realHeight, 0, 0)
                }


                view.layoutParams = layoutParams
                view.visibility = View.VISIBLE
            }
        }
    }
}
