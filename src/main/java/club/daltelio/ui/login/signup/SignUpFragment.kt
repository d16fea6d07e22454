/*
 * Runs a sign-up screen that takes either a phone number or an email in one shared input view,
 * with phonePageVisible choosing the mode. updateInputMode, the continue-button validation and the
 * verify-code mapping all read that flag, so the mode in force when a code arrives decides what is
 * submitted. A valid continue tap calls presenter.checkAccount, and the LoginView overrides such
 * as showAccountText, showPasswordLogin and showAccountError present the outcomes.
 * showPasswordLogin opens phone verification or password setup and starts listening on EventBus
 * for a SIGNUP VerifyCodeRequest, which is turned into SignUpParams for presenter.signUp2.
 * showCountryList supplies the calling code and the expected phone length.
 */
package club.daltelio.ui.login.signup

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import club.daltelio.R
import club.daltelio.baselibrary.country.CountryHelper
import club.daltelio.baselibrary.rx.EventBus
import club.daltelio.baselibrary.language.LanguageHelper
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.statistic.user.SingleEntryMap
import club.daltelio.baselibrary.statistic.user.UserStatistics
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.BaseMvpFragment2
import club.daltelio.system.UriRouter
import club.daltelio.ui.login.EmailSuggestPopup
import club.daltelio.ui.login.LoginActivity
import club.daltelio.ui.login.LoginDestination
import club.daltelio.ui.login.model.Country
import club.daltelio.ui.login.model.LoginData
import club.daltelio.ui.login.model.SignUpParams
import club.daltelio.ui.login.setpassword.SetPasswordLauncher
import club.daltelio.ui.login.verify.VerifyAction
import club.daltelio.ui.login.verify.VerifyCodeRequest
import club.daltelio.ui.login.verify.VerifyIntents
import club.daltelio.ui.login.verify.VerifyMethod
import club.daltelio.ui.web.CommonWebPageActivity
import com.blankj.utilcode.util.ActivityUtils
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.textChanges
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.fragment_sign_up.*
import kotlinx.android.synthetic.main.layout_country_code_select.*
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

@EventId(eventCode = 101)
class SignUpFragment : BaseMvpFragment2<LoginContract.LoginPresenter>(), LoginContract.LoginView {

    companion object {
        /**
         * Lives in the companion, so it is shared by every SignUpFragment for the life of the
         * process: only the first resume of any instance skips focusing the input, and later
         * instances focus on every resume.
         */
        private var isFirstResume = true
    }

    /**
     * The current mode, true for phone input; set in onPreActivityCreated and flipped only by
     * resetInput.
     */
    private var phonePageVisible = true

    /**
     * Read once in initData to decide whether the toggle is shown and whether the email suggestion
     * popup is created, so it has to be set before initData runs.
     */
    private var emailPageVisible = false

    /**
     * setPhonePageVisible writes this field, not phonePageVisible; it is the starting mode when no
     * key_is_phone argument is given, and it is required for the toggle to be shown.
     */
    private var phoneToggleAllowed = true

    override fun isPhonePageVisible() = phonePageVisible

    override fun setPhonePageVisible(visible: Boolean) { phoneToggleAllowed = visible }

    override fun setEmailPageVisible(visible: Boolean) { emailPageVisible = visible }

    private var countryCodeView: View? = null

    /**
     * Text captured on the last continue tap that passed the terms check; the verify-code mapping
     * uses it rather than the live input, falling back to "" if no tap has stored it.
     */
    private var lastInput: String? = null

    /**
     * Stays null unless emailPageVisible was set, in which case the text watcher's suggestion
     * updates are skipped.
     */
    private var emailSuggestPopup: EmailSuggestPopup? = null

    override fun createPresenter(): LoginContract.LoginPresenter = LoginPresenterImpl(this)

    @SuppressLint("CheckResult")
    override fun onPreActivityCreated() {
        super.onPreActivityCreated()
        applyArguments(arguments)
        // An explicit key_is_phone argument wins; without it the mode comes from
        // phoneToggleAllowed, so calling setPhonePageVisible(false) beforehand starts the screen
        // in email mode.
        phonePageVisible = if (arguments?.containsKey("key_is_phone") == true) {
            arguments?.getBoolean("key_is_phone") ?: true
        } else {
            phoneToggleAllowed
        }
    }

    override fun initListeners() {
        super.initListeners()
        // The countries come back through showCountryList, which is where phoneLength and the
        // calling code get their values.
        presenter.loadCountries()
    }

    override fun initTrace() {
        super.initTrace()
        // The page id falls back from the activity's current page id to traceInfo.pageId and then
        // to 0. If the host is not a LoginActivity with traceInfo, the page id stays 0 and fromUrl
        // stays null.
        var pageId: Int = 0
        var fromUrl: String? = null
        if (attachedContext is LoginActivity) {
            if ((attachedContext as BaseActivity).traceInfo != null) {
                (attachedContext as LoginActivity).let {
                    val traceInfo = it.traceInfo
                    pageId = it.getCurrentPageId() ?: traceInfo?.pageId ?: 0
                    fromUrl = traceInfo?.url
                }
            }
        }
        traceInfo = TraceInfo(pageId, UserStatistics.getViewState(this), fromUrl, getPageUrl())
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        super.initData()

        // French gets 8f and every other language 40f as the bottom alignment value.
        LoginActivity.alignToBottom(login_bottom_layout,
            if (LanguageHelper.getCurrentLanguageCode() == "fr") 8f else 40f)

        setupTermsText()

        updateInputMode()

        // RxBinding's textChanges emits the current text on subscribe, so the button state is
        // correct from the start. In phone mode the button enables only when the length equals
        // input_view.maxLength. For example, with phoneLength 10, 9 digits keep it disabled and 10
        // enable it. In email mode any non-blank text enables it.
        input_view.findViewById<EditText>(R.id.edit_text).textChanges().subscribe { s ->
            btn_continue.isEnabled = if (phonePageVisible) {
                s.length == input_view.maxLength
            } else {
                s.isNotBlank()
            }
            if (!phonePageVisible) {
                emailSuggestPopup?.updateSuggestions(s.toString())
            }
        }
        // Visibility is decided once here; updateInputMode only relabels the toggle while it is
        // visible.
        tv_toggle.visibility =
            if (emailPageVisible && phoneToggleAllowed)
                View.VISIBLE
            else
                View.GONE
        tv_toggle.setOnClickListener {
            EventTracker.trackClick(2, this, null, 1)
            resetInput()
        }
        setupContinueButton()

        // Setup suggestion recyclerview
        if (emailPageVisible) {
            // Picking a suggestion writes it into the input, which fires textChanges again and
            // re-evaluates the button.
            emailSuggestPopup = EmailSuggestPopup(suggest_email_list) {
                input_view.setText(it)
            }
        }

        // Pre-fills the input from key_input, the same key showAccountText writes when navigating
        // to the login destination.
        val input = arguments?.getString("key_input")
        if (input != null) {
            input_view.setText(input)
        }
    }

    private fun resetInput() {
        // Clearing first emits an empty string, so the button ends disabled whichever mode
        // follows.
        input_view.setText("")
        phonePageVisible = !phonePageVisible
        updateInputMode()
    }

    override fun onResume() {
        super.onResume()

        if (isFirstResume) {
            isFirstResume = false
        } else {
            focusInput()
        }
    }

    private fun focusInput() {
        input_view.findViewById<EditText>(R.id.edit_text).requestFocus()
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // toggleSoftInput flips the keyboard's state rather than forcing it open.
        imm?.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1)
    }

    private fun setupTermsText() {
        val ss = SpannableString(attachedContext.getString(R.string.hint_sign_up_subscription))
        // The span covers the last our_terms.length characters of the hint, so the hint must end
        // with that phrase. With a 40-character hint and a 10-character phrase the span is 30 to
        // 40; a phrase longer than the hint would make fromIndex negative and setSpan would throw.
        val fromIndex = ss.length - attachedContext.getString(R.string.our_terms).length
        val toIndex = ss.length
        val cs = TermsClickableSpan()
        ss.setSpan(cs, fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what delivers taps on the text to the ClickableSpan.
        tv_terms.movementMethod = LinkMovementMethod.getInstance()
        tv_terms.text = ss
    }

    @SuppressLint("CheckResult")
    private fun setupContinueButton() {
        // throttleFirst drops further taps within 500 ms of one that got through, so a double tap
        // sends only one checkAccount.
        btn_continue.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe {
                // The click is tracked before the terms check, so taps rejected for the unchecked
                // box are counted too.
                EventTracker.trackClick(1, this, SingleEntryMap.of("b", if (phonePageVisible) "phone" else "email"), 1)
                if (!checkbox.isChecked) {
                    ToastUtils.showToastResource(R.string.agree_terms)
                    return@subscribe
                }
                val inputText = input_view.getInputText()
                // Stored before validation, so an invalid entry still replaces the previous value.
                lastInput = inputText
                val valid = if (phonePageVisible) isPhoneValid(inputText) else isEmailValid(inputText)
                if (valid) {
                    if (phonePageVisible) {
                        // The displayed calling code loses its leading plus, for example "+44"
                        // becomes "44".
                        val countryCode = tv_code.text.toString().removePrefix("+")
                        presenter.checkAccount(
                            area = countryCode,
                            tel = inputText
                        )
                    } else {
                        presenter.checkAccount(
                            email = inputText
                        )
                    }
                }
            }
    }

    @SuppressLint("CheckResult")
    private fun observeVerifyCode() {
        // showPasswordLogin can run several times, and this flag keeps the fragment to a single
        // subscription, which lasts until DESTROY_VIEW.
        if (verifyObserved) {
            return
        }
        verifyObserved = true

        EventBus.toObservable(VerifyCodeRequest::class.java)
            .bindUntilEvent(this, FragmentEvent.DESTROY_VIEW)
            .filter(SignUpActionFilter)
            .map { request ->
                val inputText = lastInput ?: ""
                // The mode and tv_code are read when the code arrives, not when verification was
                // requested.
                if (phonePageVisible) {
                    SignUpParams.newPhone(
                        phoneNum = inputText,
                        authCode = request.code,
                        phoneCode = tv_code.text.toString().removePrefix("+")
                    )
                } else {
                    SignUpParams.newEmail(
                        emailAddr = inputText,
                        authCode = request.code,
                        emailPasswd = request.token ?: ""
                    )
                }
            }
            .subscribe(
                { presenter.signUp2(it) },
                SignUpErrorHandler
            )
    }

    /**
     * The digit count for the matched country; it stays -1 until showCountryList finds the device
     * country.
     */
    private var phoneLength = -1
    private var verifyObserved = false

    private fun isPhoneValid(s: String): Boolean {
        // Pattern.matches must match the whole string: with phoneLength 10, "0123456789" passes,
        // while "012345678" and "012345678a" fail.
        val matches = Pattern.matches("\\d{$phoneLength}", s)
        if (!matches) {
            input_view.showErrorRes(R.string.enter_valid_phone_number)
        } else {
            // An empty message replaces any error left from an earlier failed attempt.
            input_view.showError("")
        }
        return matches
    }

    private fun isEmailValid(s: String): Boolean {
        val valid = StringUtils.isValidEmail(s)
        if (!valid) {
            input_view.showError(getString(R.string.enter_valid_email))
        } else {
            input_view.showError("")
        }
        return valid
    }

    private fun attachCountryCodeView() {
        // Inflated once and reused, so switching back to phone mode keeps the same tv_code and its
        // calling code. attachToRoot is false because setLeftView does the attaching.
        if (countryCodeView == null) {
            countryCodeView = LayoutInflater.from(attachedContext)
                .inflate(
                    R.layout.layout_country_code_select,
                    input_view.findViewById<FrameLayout>(R.id.left_layout),
                    false
                )
        }
        input_view.setLeftView(countryCodeView!!)
    }

    /**
     * Updates hint, input type and max length for the current phone/email mode.
     */
    private fun updateInputMode() {
        tv_please.text = getString(if (phonePageVisible) R.string.hint_phone_to_register else R.string.hint_email_to_register)

        input_view.setHintText(getString(if (phonePageVisible) R.string.your_mobile_number else R.string.your_email_address))
        input_view.setInputType(if (phonePageVisible) InputType.TYPE_CLASS_PHONE else InputType.TYPE_CLASS_TEXT)
        if (phonePageVisible) {
            attachCountryCodeView()
        } else {
            input_view.setEmailLayout()
        }
        // For example, phone mode with phoneLength 9 gives 9. Email mode, or a phoneLength not yet
        // known, gives Int.MAX_VALUE.
        input_view.setMaxLength(if (phonePageVisible && phoneLength > 0) phoneLength else Int.MAX_VALUE)

        if (tv_toggle.visibility == View.VISIBLE) {
            // The label names the other mode: phone mode offers email registration, and email mode
            // offers phone registration.
            tv_toggle.text = getString(if (phonePageVisible) R.string.email_register else R.string.phone_register)
        }
    }

    override fun showCountryList(countryList: List<Country>) {
        val countryCode = CountryHelper.getCountryCode()
        if (countryCode.isNotBlank()) {
            // Only the first country whose code equals the device country is used. A blank device
            // code or no match leaves the code text and phoneLength unchanged.
            for (country in countryList) {
                if (country.countryCode == countryCode) {
                    tv_code?.text = country.getFormattedCallingCode()
                    phoneLength = country.phoneNumLength
                    if (phonePageVisible && country.registerDefault == 2) {
                        // toggle to email
                        resetInput()
                    } else {
                        // updateInputMode is not rerun on this path, so the newly known
                        // phoneLength is applied to the limit here.
                        input_view.setMaxLength(if (phonePageVisible) phoneLength else Int.MAX_VALUE)
                    }
                    return
                }
            }
        }
    }

    override fun showLoginData(loginData: LoginData) {
        // Nothing happens when the host is not a LoginActivity.
        val activity = (activity as? LoginActivity)
        activity?.onLoginSuccess(loginData)
    }

    override fun showAccountText(account: String) {
        // The dialog is built on the current top activity. In phone mode it cannot be cancelled
        // and resumes login through the presenter. In email mode it opens the login destination
        // with the typed address pre-filled.
        val builder = AlertDialog.Builder(ActivityUtils.getTopActivity())
            .setMessage(getString(R.string.please_login_now, account))
            .setPositiveButton(R.string.login_now) { _, _ ->
                if (phonePageVisible) {
                    presenter.resumeLogin()
                } else {
                    val bundle = Bundle()
                    bundle.putString("key_input", input_view.getInputText())
                    (activity as LoginActivity).navigateTo(LoginDestination.LOGIN, bundle)
                }
            }
        if (phonePageVisible) {
            builder.setCancelable(false)
        }

        builder.show()
    }

    override fun showPasswordLogin() {

        // Reads the live input rather than lastInput. Phone mode starts the SIGNUP phone
        // verification screen; email mode starts password setup. Both then hand their code back
        // through EventBus.
        if (phonePageVisible) {
            val inputText = input_view.getInputText()
            val countryCode = tv_code.text.toString().removePrefix("+")
            VerifyIntents.createIntent(
                attachedContext,
                VerifyAction.SIGNUP,
                VerifyMethod.PHONE,
                phoneCode = countryCode,
                phoneNumber = inputText
            ).let {
                startActivity(it)
            }
        } else {
            SetPasswordLauncher.start(attachedContext, VerifyAction.SIGNUP, input_view.getInputText())
        }

        // Subscribes after launching so the VerifyCodeRequest posted by the next screen reaches
        // signUp2.
        observeVerifyCode()
    }

    override fun showAccountError(message: String) {
        AlertDialog.Builder(attachedContext)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    override fun onJsMessage(message: String) {
        super.onJsMessage(message)
        ToastUtils.showToast(message)
    }

    override fun showCaptchaAccount(account: String) {
        // Uri.encode escapes characters such as '@' and '+', so the account fits in the biz_key
        // query value.
        UriRouter.openUrl(attachedContext, "/pages/captcha?biz_type=2&biz_key=" + Uri.encode(account))
    }

    override fun onReload() {
        super.onReload()

        // The progress bar shows on reload and hides again in onPageLoaded.
        progress_bar.visibility = View.VISIBLE
    }

    override fun onPageLoaded() {
        super.onPageLoaded()

        progress_bar.visibility = View.GONE
    }

    override fun getLayoutId(): Int = R.layout.fragment_sign_up

    class TermsClickableSpan : ClickableSpan() {

        /**
         * Replaces the default link look with no underline and a fixed opaque color.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds?.isUnderlineText = false
            ds?.color = 0xFF40A7F1.toInt()
        }

        override fun onClick(v: View) {
            // Opens the terms page in CommonWebPageActivity, using the clicked view's context.
            v?.context?.let { context ->
                CommonWebPageActivity.launcher.start(context, "https://app.shop.example/info?req=terms_and_conditions")
            }
        }
    }
}
