/*
 * Runs the screen where a user types a verification code sent to a phone number or email address,
 * for sign-up, login or password recovery. The launching intent supplies the action, the method
 * and the contact details, and onPostInit builds the title, the prompt and the code input from
 * them. In onLateInit the presenter checks the input, and a text code is requested only when that
 * check returns false. From then on the presenter drives the screen through the VerifyView
 * callbacks: loading, error, resend on or off, success, expired code and too many errors. The
 * prompt line is a styled string whose suffix becomes a tappable resend link only when a click
 * handler is passed.
 */
package club.daltelio.ui.login.verify

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.support.annotation.ColorInt
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import club.daltelio.R
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.rx.DialogHelper
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.login.inputpassword.InputPasswordNavigator
import club.daltelio.ui.login.verify.VerifyContract.VerifyPresenter
import club.daltelio.ui.login.verify.VerifyContract.VerifyView
import club.daltelio.ui.login.views.VerificationCodeInput
import club.daltelio.widget.CustomTitleLinearLayout
import com.jakewharton.rxbinding2.view.clicks
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_verify.*
import java.util.concurrent.TimeUnit

class VerifyActivity : BaseMVPActivity<VerifyPresenter>(), VerifyView {
    var phoneCode: String? = null
    var phoneNumber: String? = null
    private var email: String? = null
    var recentUser = false
    var password: String? = null
    /**
     * Both must be assigned before any use. readIntentExtras sets them, and the exhaustive when
     * blocks in onPostInit and getPageId read them.
     */
    lateinit var action: VerifyAction
    lateinit var method: VerifyMethod

    override fun createPresenter(): VerifyPresenter {
        return VerifyCodePresenter(this)
    }

    override fun readIntentExtras() {
        // The non-null casts throw if either extra is missing, so every launching intent must
        // carry KEY_ACTION and KEY_METHOD.
        action = intent.getSerializableExtra("KEY_ACTION") as VerifyAction
        method = intent.getSerializableExtra("KEY_METHOD") as VerifyMethod
        recentUser = intent.getBooleanExtra("KEY_RECENT_USER", false)
        // Only the contact field for the chosen method is read, and the other stays null.
        // setSendTextCode and sendCode rely on this when they apply !! to the field for the active
        // method.
        if (method == VerifyMethod.PHONE) {
            phoneCode = intent.getStringExtra("KEY_PHONE_CODE")
            phoneNumber = intent.getStringExtra("KEY_PHONE_NUM")
        } else
            email = intent.getStringExtra("KEY_EMAIL")
        password = intent.getStringExtra("KEY_PASSWORD")
        super.readIntentExtras()
    }

    override fun onPostInit() {
        super.onPostInit()
        title_layout.listener = object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                super.onBackClicked()
                onBackPressed()
            }
        }
        title_layout.setTitleCenter(
            when (action) {
                VerifyAction.SIGNUP -> getString(R.string.sign_up)
                VerifyAction.LOGIN -> getString(R.string.login_title)
                VerifyAction.FORGOT_PASSWORD -> getString(R.string.forgot_password_title)
            }
        )

        create.setText(if (method == VerifyMethod.PHONE) R.string.verify_mobile_number else R.string.verify_email_address)
        // The first prompt gets a grey "sending" suffix and no click handler, so it stays plain
        // text until enableResend swaps in a tappable suffix.
        setSendTextCode(getString(R.string.sending), Color.parseColor("#CCCCCC"))

        code_input.setOnCompleteListener(object : VerificationCodeInput.OnCompleteListener {
            override fun onComplete(code: String?) {
                // The code from the finished input goes to the presenter with the intent's
                // password, which may be null.
                presenter.onCodeSent(code!!, action, password)
            }
        })
        // Any edit clears the error text and the red input background that showError set.
        code_input.setOnChangeListener(object : VerificationCodeInput.OnChangeListener {
            override fun onChanged() {
                tv_error.visibility = View.GONE
                code_input.setEditTextBackground(R.drawable.bg_verification_code)
            }
        })
        // Switching to password entry is offered only for phone login. It opens the password
        // screen with the same phone details and closes this one.
        if (action == VerifyAction.LOGIN && method == VerifyMethod.PHONE) {
            tv_switch_mode.visibility = View.VISIBLE
            tv_switch_mode.setOnClickListener {
                EventTracker.trackClick(1, this@VerifyActivity, null, 3)
                InputPasswordNavigator.start(context, VerifyMethod.PHONE, recentUser, phoneCode, phoneNumber)
                finish()
            }
        }
        code_input.requestFocus()
    }

    override fun onLateInit() {
        super.onLateInit()
        // A text code, not a voice code, is requested only when validateInput returns false.
        if (!presenter.validateInput(action, method, phoneCode, phoneNumber, email)) {
            sendCode(false)
        }
    }

    /**
     * Both the system back key and the title bar's back button reach this confirmation. Only "yes"
     * closes the screen, and "no" just dismisses the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setMessage(R.string.hint_confirm_back)
            .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    finish()
                }
            })
            .setNegativeButton(R.string.no, null)
            .show()
    }


    override fun showLoading() {
        progress_bar.visibility = View.VISIBLE
        iv_status.visibility = View.GONE
        status_bar.visibility = View.VISIBLE
        tv_status.setText(R.string.verifying_code)
    }

    override fun hideStatus() {
        status_bar.visibility = View.GONE
    }

    @SuppressLint("CheckResult")
    override fun showError(error: String) {
        status_bar.visibility = View.GONE
        tv_error.visibility = View.VISIBLE
        tv_error.text = error
        code_input.setEditTextBackground(R.drawable.bg_verification_code_error)
    }

    @SuppressLint("CheckResult")
    override fun showVoiceCode() {
        // The visibility check means the click stream is subscribed only the first time. Later
        // calls while the layout is shown add no duplicate subscribers.
        if (voice_layout.visibility == View.GONE) {
            voice_layout.visibility = View.VISIBLE
            tv_get_voice_code.clicks()
                .flatMap {
                    DialogHelper.createDialog(
                        context,
                        null,
                        null,
                        presenter.phoneCode,
                        R.string.confirm,
                        R.string.cancel
                    )
                }
                .filter {
                    reportStep(it)
                    it == 1
                }
                .subscribe({ sendCode(true) }, { it.logException() })
        }
    }

    /**
     * Records dialog results only for password recovery. Results 1 and 2 are tracked under the
     * same numbers, and any other value, for example 3, is dropped.
     */
    private fun reportStep(it: Int) {
        if (action != VerifyAction.FORGOT_PASSWORD) {
            return
        }
        val eventContent = when (it) {
            1 -> 1
            2 -> 2
            else -> null
        }
        if (eventContent != null) {
            EventTracker.trackClick(eventContent, this, moduleId = 5)
        }
    }

    /**
     * Builds "<verification> <contact>  <suffix>". The suffix span runs from length minus suffix
     * length to the end. With suffix "Resend" (6 chars) and a 40-char string, that covers indices
     * 34 to 39, exactly the suffix.
     */
    override fun setSendTextCode(suffix: String, @ColorInt color: Int, onSuffixClick: (() -> Unit)?) {
        val verification = getString(R.string.hint_verification_code_sent)
        val phone =
            if (method == VerifyMethod.PHONE)
                "+$phoneCode $phoneNumber"
            else
                email!!
        val string = "$verification $phone  $suffix"
        val spannableString = SpannableString(string)
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#333333")),
            verification.length, verification.length + phone.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            onSuffixClick?.run {
                object : ClickableSpan() {
                    private var textPaint: TextPaint? = null

                    /**
                     * Paints the suffix in the given colour with no background highlight. The
                     * paint is kept so that onClick can recolour it.
                     */
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = color
                        ds.bgColor = 0
                        textPaint = ds
                    }

                    override fun onClick(widget: View) {
                        this@run.invoke()
                        //set color
                        textPaint?.let {
                            // After the handler runs, the kept paint is switched to grey.
                            textPaint?.color = this@VerifyActivity.resources.getColor(R.color.color_999999)
                        }
                    }
                }
            } ?: ForegroundColorSpan(color),
            string.length - suffix.length, string.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tv_send_code.movementMethod = LinkMovementMethod.getInstance()
        tv_send_code.text = spannableString
    }

    /**
     * On the phone path, a missing code or number makes this do nothing. On the email path, a null
     * email throws.
     */
    private fun sendCode(getByVoice: Boolean) {
        if (method == VerifyMethod.PHONE) {
            if (phoneCode != null && phoneNumber != null) {
                presenter.onSubmit(action, phoneCode!!, phoneNumber!!, getByVoice)
            }
        } else {
            presenter.onSendCode(action, email!!)
        }
    }

    /**
     * Turns both resend routes on and shows a blue, tappable "resend" suffix that requests a text
     * code.
     */
    override fun enableResend() {
        tv_get_voice_code.isEnabled = true
        tv_send_code.isEnabled = true
        setSendTextCode(context.getString(R.string.resend), Color.parseColor("#1890FF")) {
            sendCode(false)
        }
    }

    /**
     * Greys out the suffix and leaves it with no click handler, so the link cannot fire while
     * resend is off.
     */
    override fun disableResend() {
        tv_get_voice_code.isEnabled = false
        tv_send_code.isEnabled = false
        setSendTextCode(context.getString(R.string.resend), Color.parseColor("#cccccc"))
    }

    override fun showVerifySuccess() {
        progress_bar.visibility = View.GONE
        iv_status.visibility = View.VISIBLE
        iv_status.setImageResource(R.drawable.ic_succeed)
        tv_status.text = getString(R.string.successfully)
    }

    @SuppressLint("CheckResult")
    override fun showNetworkError() {
        status_bar.visibility = View.VISIBLE
        progress_bar.visibility = View.GONE
        iv_status.visibility = View.VISIBLE
        iv_status.setImageResource(R.drawable.ic_error)
        tv_status.text = getString(R.string.network_error_login)
        // Hides the status bar after two seconds. Binding to DESTROY drops the timer if the
        // activity goes away first.
        Observable.timer(2, TimeUnit.SECONDS)
            .bindUntilEvent(this@VerifyActivity, ActivityEvent.DESTROY)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ status_bar.visibility = View.GONE }, { it.logException() })
        code_input.isEnabled = true
    }

    /**
     * The only choice offered is to request a new text code.
     */
    override fun showCodeExpired() {
        AlertDialog.Builder(this)
            .setMessage(R.string.code_expired)
            .setPositiveButton(R.string.get_new_code, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    sendCode(false)
                }
            })
            .show()
    }

    /**
     * Same recovery as an expired code: the single button requests a fresh text code.
     */
    override fun showTooManyErrors() {
        AlertDialog.Builder(this)
            .setMessage(R.string.code_error_too_many)
            .setPositiveButton(R.string.get_new_code, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    sendCode(false)
                }
            })
            .show()
    }

    /**
     * The message is written into the voice-code link's own text, not shown as a popup.
     */
    override fun showToast(text: String) {
        tv_get_voice_code.text = text
    }

    override fun showTips(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }


    override fun enableCodeInput() {
        code_input.isEnabled = true
    }

    /**
     * Gives each action a page id for tracking. The when is exhaustive, so a new VerifyAction
     * needs an entry here and in onPostInit's title choice.
     */
    override fun getPageId(): Int {
        return when (action) {
            VerifyAction.LOGIN -> 106
            VerifyAction.FORGOT_PASSWORD -> 46
            VerifyAction.SIGNUP -> 103
        }
    }

    override fun getLayoutId() = R.layout.activity_verify

}
