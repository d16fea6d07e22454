/*
 * Screen that asks the user to confirm a phone number or email before a password reset, handing
 * all logic to its presenter. Reading the intent extras passes the intent to the presenter. The
 * presenter then sets the verify method, fills the title and prompt through showPrompt, and starts
 * loading the support link. The click handlers wired in onPostInit read the presenter's method, so
 * that step must already have run.
 */
package club.daltelio.ui.login.confirmaccount

import android.support.annotation.StringRes
import android.view.View
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.BaseContract.Presenter
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.statistic.user.SingleEntryMap
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.login.verify.VerifyMethod
import club.daltelio.widget.CustomTitleLinearLayout

@EventId(eventCode = 46)
class ForgotPasswordActivity : BaseMVPActivity<ForgotPasswordContract.Presenter>(), ForgotPasswordContract.View2 {

    override fun createPresenter(): ForgotPasswordContract.Presenter {
        return newPresenter()
    }
    private fun newPresenter(): ForgotPasswordContract.Presenter {
        return ForgotPasswordPresenter(this)
    }

    /**
     * Casts the base presenter back to the contract type; this holds because createPresenter
     * always returns a ForgotPasswordPresenter.
     */
    private val forgotPasswordPresenter: ForgotPasswordContract.Presenter
        get() = presenter as ForgotPasswordContract.Presenter

    /**
     * Must have run before any click handler fires, because the presenter's method getter throws
     * UninitializedPropertyAccessException until readIntent has set it.
     */
    override fun readIntentExtras() {
        super.readIntentExtras()
        this.forgotPasswordPresenter.readIntent(this.intent)
    }

    override fun onPostInit() {
        super.onPostInit()
        findViewById<TextView>(R.id.tv_send_code).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@ForgotPasswordActivity.forgotPasswordPresenter.openVerifyPage()
                // The click event carries the channel under key b: email for VerifyMethod.EMAIL,
                // phone for anything else.
                val method = if (this@ForgotPasswordActivity.forgotPasswordPresenter.method == VerifyMethod.EMAIL) "email" else "phone"
                EventTracker.trackClick(1, this@ForgotPasswordActivity, SingleEntryMap.of("b", method), 1)
            }
        })
        findViewById<CustomTitleLinearLayout>(R.id.title_layout).setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                super.onBackClicked()
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_support).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens whatever supportUrl holds at click time: the presenter's built-in default,
                // or the configured link once loadSupportUrl has succeeded.
                Router.open(this@ForgotPasswordActivity, this@ForgotPasswordActivity.forgotPasswordPresenter.supportUrl)
                EventTracker.trackClick(1, this@ForgotPasswordActivity, null, 2)
            }
        })
    }

    override fun showPrompt(@StringRes titleRes: Int, prompt: String) {
        findViewById<TextView>(R.id.tv_title).setText(titleRes)
        findViewById<TextView>(R.id.tv_please).text = prompt
    }

    override fun getLayoutId(): Int = R.layout.activity_forgot_password
}
