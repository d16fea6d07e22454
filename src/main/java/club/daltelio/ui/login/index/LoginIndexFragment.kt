/*
 * Shows the login entry screen and passes each tap to the host activity. The Facebook and Google
 * rows call LoginActivity methods with type 1. Login and Sign Up first record a click event, then
 * ask a LoginContract.LoginView host to navigate. Reload and page-loaded callbacks go up to the
 * host in the same way. After the first layout pass, the Google icon's start margin is set from
 * the Facebook row's sizes.
 */
package club.daltelio.ui.login.index

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.LocaleUtils2 as LocaleUtils
import club.daltelio.baselibrary.view.BaseMvpFragment2
import club.daltelio.ui.login.LoginActivity
import club.daltelio.ui.login.LoginContract
import club.daltelio.ui.login.LoginDestination

@EventId(eventCode = 41)
class LoginIndexFragment : BaseMvpFragment2<LoginIndexContract.Presenter>(), LoginIndexContract.View2 {

    override fun createPresenter(): LoginIndexContract.Presenter {
        return LoginIndexPresenter(this)
    }

    override fun initData() {
        super.initData()

        // These lookups use requireView(), so initData must run only once the fragment's view
        // exists.
        val flFacebook = requireView().findViewById<LinearLayout>(R.id.login_index_tv_facebook)
        flFacebook.setOnClickListener { forwardFacebookLogin(1) }

        val flGoogle = requireView().findViewById<LinearLayout>(R.id.login_index_tv_google)
        flGoogle.setOnClickListener { forwardGoogleLogin(1) }

        val tvLogin = requireView().findViewById<TextView>(R.id.login_index_tv_login)
        tvLogin.setOnClickListener {
            // The click is recorded before navigating, so it is tracked even when the host cannot
            // navigate.
            EventTracker.trackClick(2, this, null, 2)
            navigateToLogin()
        }

        val tvSignUp = requireView().findViewById<TextView>(R.id.login_index_tv_sign_up)
        tvSignUp.setOnClickListener {
            EventTracker.trackClick(1, this, null, 2)
            navigateToSignUp()
        }


        // Once laid out, line the Google icon up with the Facebook icon
        requireView().findViewById<ImageView>(R.id.ic_facebook).post {
            // The posted block runs later, when the view may already be gone, so view is checked
            // for null before requireView() is used.
            if (view?.findViewById<ImageView>(R.id.ic_google) != null) {
                val lp = requireView().findViewById<ImageView>(R.id.ic_google).layoutParams as LinearLayout.LayoutParams
                // For RTL, the margin is half the row's spare width: a 600px row with a 400px
                // container gives (600-400)/2 = 100px.
                if (LocaleUtils.isRtl()) {
                    val fbWidth = requireView().findViewById<LinearLayout>(R.id.login_index_tv_facebook).width
                    val tvWidth = requireView().findViewById<LinearLayout>(R.id.facebook_container).width
                    lp.marginStart = (fbWidth - tvWidth) / 2
                } else {
                    // For LTR, the margin copies the container's left offset in its parent, so a
                    // left of 48 gives marginStart 48.
                    val left = requireView().findViewById<LinearLayout>(R.id.facebook_container).left
                    lp.marginStart = left
                }
                requireView().findViewById<ImageView>(R.id.ic_google).layoutParams = lp
            }
        }
    }

    private fun navigateToLogin() {
        val activity = activity
        // Navigation is silently skipped when the host does not implement LoginContract.LoginView.
        if (activity is LoginContract.LoginView) {
            activity.navigateTo(LoginDestination.LOGIN, null)
        }
    }

    private fun navigateToSignUp() {
        val activity = activity
        if (activity is LoginContract.LoginView) {
            activity.navigateTo(LoginDestination.SIGN_UP, null)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_index
    }

    /**
     * Both social handlers do nothing unless the host is a LoginActivity, a narrower check than
     * the LoginView checks used for navigation.
     */
    private fun forwardFacebookLogin(type: Int) {
        val activity = activity
        if (activity is LoginActivity) {
            activity.notifyLayoutHelper(type)
        }
    }

    private fun forwardGoogleLogin(type: Int) {
        val activity = activity
        if (activity is LoginActivity) {
            activity.setContentWithStatusBar(type)
        }
    }

    override fun onReload() {
        super.onReload()
        val activity = activity
        if (activity is LoginContract.LoginView) {
            activity.onReload()
        }
    }

    override fun onPageLoaded() {
        super.onPageLoaded()
        val activity = activity
        if (activity is LoginContract.LoginView) {
            activity.onPageLoaded()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The host is cast to LoginActivity with no check, so any other host throws here. The title
     * layout it returns gets the sign-up title and the close icon string on its left.
     */
    override fun notifyPageShow() {
        super.notifyPageShow()
        val titleLayout = (activity as LoginActivity).applyStatusBarStyle()
        titleLayout.setTitleCenter(getString(R.string.account_login_sign_up))
        titleLayout.setTxtTitleLeft(getString(R.string.fa_icon_close))
    }

}
