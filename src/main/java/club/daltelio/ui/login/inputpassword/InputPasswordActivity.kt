/*
 * Runs the password login screen, for phone or email accounts, with a captcha that is shown once
 * one is requested. Intent extras set the method and which account is shown. The continue button
 * checks the fields and passes them to the presenter, which reports back through the View2
 * callbacks. Those callbacks show the captcha field, fetch and draw captcha images, put errors
 * under either field and toggle the progress bar. Side links lead to code login or password reset,
 * and in the phone flow a dialog chooses between them.
 */
package club.daltelio.ui.login.inputpassword

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import club.daltelio.R
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.statistic.user.SingleEntryMap
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.login.confirmaccount.ForgotPasswordStarter
import club.daltelio.ui.login.verify.VerifyAction
import club.daltelio.ui.login.verify.VerifyIntents
import club.daltelio.ui.login.verify.VerifyMethod
import club.daltelio.ui.login.views.CaptchaView
import club.daltelio.ui.login.views.LoginInputView
import club.daltelio.widget.CustomTitleLinearLayout
import club.daltelio.widget.IconFontTextView

import com.jakewharton.rxbinding2.widget.textChanges

@EventId(eventCode = 105)
class InputPasswordActivity : BaseMVPActivity<InputPasswordContract.Presenter>(), InputPasswordContract.View2 {

    var email: String? = null
        private set
    var phoneNumber: String? = null
        private set
    var phoneCode: String? = null
        private set
    /**
     * Assigned in readIntentExtras; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var method: VerifyMethod
    /**
     * Sent to the presenter as the remember flag on every login.
     */
    private var recentUser: Boolean = false
    /**
     * Created by setupCaptcha, which onPostInit runs before wiring any listener that can reach
     * hideLoading, showAvatar or dismissDialog.
     */
    private lateinit var captchaView: CaptchaView

    override fun readIntentExtras() {
        super.readIntentExtras()
        // Falls back to PHONE when the extra is missing or is not a VerifyMethod, so the phone
        // branch below then reads the phone extras.
        method = intent.getSerializableExtra("KEY_METHOD") as? VerifyMethod
                ?: VerifyMethod.PHONE
        recentUser = intent.getBooleanExtra("KEY_RECENT_USER", false)
        // Only one kind of account is read, so in the phone case email stays null, and the account
        // label depends on that to pick the phone form.
        if (method == VerifyMethod.PHONE) {
            phoneCode = intent.getStringExtra("KEY_PHONE_CODE")
            phoneNumber = intent.getStringExtra("KEY_PHONE_NUM")
        } else {
            email = intent.getStringExtra("KEY_EMAIL")
        }
    }

    @SuppressLint("CheckResult")
    override fun onPostInit() {
        super.onPostInit()
        setupCaptcha()
        // Email is shown when set; otherwise the phone form, e.g. code 44 and number 7700 show as
        // "+44 7700".
        findViewById<TextView>(R.id.tv_account).text = email ?: "+$phoneCode $phoneNumber"

        findViewById<LoginInputView>(R.id.input_view).findViewById<LinearLayout>(R.id.right_layout).setOnClickListener {
            // The "b" entry tells whether the click came from the email or the phone flow.
            EventTracker.trackClick(1, this, SingleEntryMap.of("b", if (method == VerifyMethod.EMAIL) "email" else "phone"), 2)
            if (method == VerifyMethod.PHONE) {
                showMethodDialog()
            } else {
                openConfirmAccount()
            }
        }

        // textChanges emits the current text on subscribe and then each edit; blank text disables
        // continue.
        findViewById<LoginInputView>(R.id.input_view).findViewById<EditText>(R.id.edit_text)
                .textChanges()
                .map { t -> !t.isBlank() }
                .subscribe({ setLoginEnabled(it) }, { logException(it) })

        // This stream drives the same button, so its state follows whichever field was edited
        // last; both start empty and this one subscribes last, so continue starts disabled.
        findViewById<LoginInputView>(R.id.image_captcha).findViewById<EditText>(R.id.edit_text)
                .textChanges()
                .map { t -> !t.isBlank() }
                .subscribe({ setLoginEnabled(it) }, { logException(it) })

        setupContinueButton()

        if (method == VerifyMethod.PHONE) {
            findViewById<TextView>(R.id.tv_switch_mode).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_switch_mode).setOnClickListener {
                // Switching to code login replaces this screen; finish() removes it so back does
                // not return here.
                VerifyIntents.startVerifyActivity(context, VerifyAction.LOGIN,
                        VerifyMethod.PHONE, false,
                        phoneCode, phoneNumber, null, null)
                finish()
            }
        }

        findViewById<CustomTitleLinearLayout>(R.id.title_layout).setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                super.onBackClicked()
                finish()
            }
        })
    }

    private fun setupContinueButton() {
        findViewById<Button>(R.id.btn_continue).setOnClickListener {
            val password = findViewById<LoginInputView>(R.id.input_view).inputText
            if (TextUtils.isEmpty(password)) {
                findViewById<LoginInputView>(R.id.input_view).setErrorText(getString(R.string.enter_valid_password))
                return@setOnClickListener
            }

            val captcha = findViewById<LoginInputView>(R.id.image_captcha).inputText
            // The captcha is required only once its field is visible; while the field is hidden
            // its text is passed on unchecked.
            if (findViewById<LoginInputView>(R.id.image_captcha).visibility == View.VISIBLE
                    && TextUtils.isEmpty(captcha)) {
                findViewById<LoginInputView>(R.id.image_captcha)
                        .setErrorText(getString(R.string.valid_captcha_code))
                return@setOnClickListener
            }

            (presenter as InputPasswordContract.Presenter).login(password, captcha, recentUser)
        }
    }

    private fun setupCaptcha() {
        captchaView = CaptchaView(this)
        findViewById<LoginInputView>(R.id.image_captcha).setExtraView(captchaView)

        // Tapping the image or the refresh icon fetches a new captcha through hideLoading.
        findViewById<LoginInputView>(R.id.image_captcha).findViewById<ImageView>(R.id.captcha).setOnClickListener { hideLoading() }

        findViewById<LoginInputView>(R.id.image_captcha).findViewById<IconFontTextView>(R.id.captcha_refresh).setOnClickListener { hideLoading() }
    }

    override fun getLayoutId(): Int
        = R.layout.activity_input_password

    private fun openConfirmAccount() {
        ForgotPasswordStarter.start(this, method, phoneCode, phoneNumber, email)
    }

    override fun createPresenter(): InputPasswordContract.Presenter {
        return InputPasswordPresenter(this)
    }

    private fun showMethodDialog() {
        val items = arrayOf(getString(R.string.login_with_verification_code), getString(R.string.reset_password))
        val builder = AlertDialog.Builder(this)
        // Item 0 opens code login and any other index opens reset; this dialog opens only for the
        // phone method, so email is null here.
        builder.setItems(items, DialogInterface.OnClickListener { dialog, which ->
            if (which == 0) {
                VerifyIntents.startVerifyActivity(this,
                        VerifyAction.LOGIN,
                        method,
                        false,
                        phoneCode,
                        phoneNumber,
                        email, null)
            } else {
                openConfirmAccount()
            }
        }).show()
    }

    override fun setLoginEnabled(enable: Boolean) {
        findViewById<Button>(R.id.btn_continue).isEnabled = enable
    }

    override fun onReload() {
        super.onReload()
        // Shown while a login is pending; onPageLoaded hides it again.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
    }

    override fun onPageLoaded() {
        super.onPageLoaded()
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
    }

    // Shows the captcha field and requests a fresh captcha image.
    override fun hideLoading() {
        findViewById<LoginInputView>(R.id.image_captcha).visibility = View.VISIBLE
        (presenter as InputPasswordContract.Presenter).onLoginClick()
        captchaView.startRefreshAnimation()
    }

    override fun showAccountHint() {
        // Refreshes only if the captcha field is already shown, so an error before the first
        // captcha request keeps it hidden, while later errors swap out the captcha just used.
        if (findViewById<LoginInputView>(R.id.image_captcha).visibility == View.VISIBLE) {
            hideLoading()
        }
    }

    override fun showError(message: String) {
        findViewById<LoginInputView>(R.id.image_captcha).setErrorText(message)
    }

    override fun navigateHome() {
        // Opens a reset dialog that can't be cancelled, and also shows the captcha field and
        // fetches a new image.
        showResetPasswordGuide()
        hideLoading()
    }

    private fun showResetPasswordGuide() {
        AlertDialog.Builder(context)
                .setMessage(R.string.reset_password_guide)
                .setCancelable(false)
                .setPositiveButton(R.string.reset_password) { dialog, which ->
                    dialog.dismiss()
                    ForgotPasswordStarter.start(this, method, phoneCode, phoneNumber, email)
                }
                .setNegativeButton(R.string.update_cancel) { dialog, which -> dialog.dismiss() }
                .show()
    }

    override fun onResume() {
        super.onResume()
        // Hides the progress bar whenever the screen comes back to the front, even if a login is
        // still pending.
        onPageLoaded()
        findViewById<LoginInputView>(R.id.input_view).findViewById<EditText>(R.id.edit_text).requestFocus()
    }

    override fun onStop() {
        super.onStop()
        com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(this)
    }

    override fun showAvatar(bitmap: Bitmap) {
        // Draws a decoded captcha image passed in by the presenter.
        captchaView.setCaptchaBitmap(bitmap)
    }

    override fun dismissDialog() {
        // Shows the captcha load-failed state, used when the fetch fails or the image can't be
        // decoded.
        captchaView.showLoadFailed()
    }

    override fun showMessage(message: String) {
        // Puts the message under the password field; showError uses the captcha field instead.
        findViewById<LoginInputView>(R.id.input_view).setErrorText(message)
    }

}
