/*
 * Fragment screen where a user enters a phone number or email address and continues through a
 * login presenter. A text watcher switches the input between a phone layout with a country-code
 * picker and an email layout with suggestions, and refreshes a cached avatar on each edit. The two
 * permission flags, set by the presenter, decide hints, input type and whether the country picker
 * appears. On continue, input is validated and submitted. When the account is not registered, a
 * dialog routes to the sign-up destination with arguments this fragment reads back in initData.
 */
package club.daltelio.ui.login.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.statistic.user.SingleEntryMap
import club.daltelio.baselibrary.statistic.user.UserStatistics
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.BaseMvpFragment2
import club.daltelio.fresco.FrescoUtils
import club.daltelio.ui.login.EmailSuggestPopup
import club.daltelio.ui.login.LoginActivity
import club.daltelio.ui.login.LoginBottomLayout
import club.daltelio.ui.login.LoginDestination
import com.blankj.utilcode.util.KeyboardUtils
import com.jakewharton.rxbinding2.widget.textChanges
import kotlinx.android.synthetic.main.fragment_login.*
import kotlinx.android.synthetic.main.layout_country_code_select.*

@EventId(eventCode = 104)
class RegisterFragment : BaseMvpFragment2<LoginContract.Presenter>(), LoginContract.View2 {
    private var countryCodeView: View? = null
    private var emailSuggestPopup: EmailSuggestPopup? = null

    // 是否可以输入手机号
    var isPhoneAllowed = true
        private set
    // 是否可以输入邮箱
    var isEmailAllowed = true
        private set

    override fun getLayoutId(): Int
        = R.layout.fragment_login

    // Reports the computed layout state rather than the isPhoneAllowed flag.
    override fun isPhonePageVisible() = isPhoneMode

    // With no left layout found, the mode counts as phone; otherwise it is phone only while the
    // country-code left layout is visible.
    val isPhoneMode: Boolean
        get() = if (input_view?.findViewById<FrameLayout>(R.id.left_layout) == null) {
            true
        } else {
            input_view?.findViewById<FrameLayout>(R.id.left_layout)?.visibility == View.VISIBLE
        }

    // Only stores the flag, so it shapes initData, initListeners and the watcher only if it is set
    // before they read it.
    override fun setPhonePageVisible(isPhone: Boolean) {
        isPhoneAllowed = isPhone
    }

    override fun setEmailPageVisible(isEmail: Boolean) {
        isEmailAllowed = isEmail
    }

    override fun onPreActivityCreated() {
        super.onPreActivityCreated()
        applyArguments(arguments)
    }

    override fun initData() {
        super.initData()
        val loginBottomLayout = login_bottom_layout as LoginBottomLayout
        LoginActivity.alignToBottom(loginBottomLayout, 40f)
        // Phone-only setup: numeric keyboard, phone hint and a length cap taken from the
        // presenter.
        if (!isEmailAllowed) {
            input_view.setInputType(InputType.TYPE_CLASS_PHONE)
            input_view.setHintText(getString(R.string.registered_mobile))
            input_view.setMaxLength(presenter.getPhoneNumLength())
        }

        if (!isPhoneAllowed) {
            input_view.setHintText(getString(R.string.registered_email))
        }
        bindInputWatcher()

        btn_continue.setOnClickListener {
            EventTracker.trackClick(1,
                    this,
                    SingleEntryMap.of("b", if (isPhoneMode) "phone" else "email"),
                    1)
            val input = input_view.getInputText()
            // A null result from the presenter means the input passed and is submitted; any other
            // value is shown as the field error.
            var err = presenter.validateInput(isPhoneMode, input)
            if (err == null) {
                presenter.submitAccount(isPhoneMode, input)
            } else {
                input_view.showError(err)
            }
        }

        // Prefill comes from the "key_input" argument, which startSignUp writes when routing here.
        val inputArg = arguments?.getString("key_input")
        if (inputArg != null) {
            input_view.setText(inputArg)
        }
    }

    override fun initTrace() {
        super.initTrace()
        var entry: String? = null
        var curPageId = 0
        // The page id prefers the activity's current page, then the activity trace's page id, and
        // stays 0 if both are null; entry stays null outside a LoginActivity with trace info.
        if (attachedContext is LoginActivity && (attachedContext as BaseActivity).traceInfo != null) {
            val loginActivity = attachedContext as LoginActivity
            val activityTrace = loginActivity.traceInfo
            val pageId = loginActivity.getCurrentPageId() ?: activityTrace?.pageId
            if (pageId != null) {
                curPageId = pageId
            }
            entry = activityTrace?.url
        }
        traceInfo = TraceInfo(curPageId, UserStatistics.getViewState(this), entry, pageUrl)
    }

    /**
     *  获取EditText文本
     */
    override val inputText2: String get() =  input_view.getInputText()

    override val countryCode: String get() {
        // Strips the leading plus, so "+44" yields "44".
        return tv_code.text.toString().removePrefix("+")
    }

    override fun initListeners() {
        super.initListeners()
        // The default country is loaded only when phone entry is allowed, since the picker is
        // never attached otherwise.
        if (isPhoneAllowed) {
            presenter.loadDefaultCountry()
        }
    }

    @SuppressLint("CheckResult")
    private fun bindInputWatcher() {
        (input_view.findViewById<TextView>(R.id.edit_text)).textChanges()
                .skipInitialValue()
                .subscribe({
                    // An empty string counts as digits-only, so clearing the field takes this
                    // branch and then hits the blank handling below.
                    if (isDigitsOnly(it)) {
                        if (isPhoneAllowed) {
                            attachCountryCodeView()
                        }
                        suggest_email_list.visibility = View.GONE
                    } else {
                        input_view.setEmailLayout()
                        showEmailSuggestions(it)
                    }
                    // Continue is enabled only for non-blank text, so whitespace alone keeps it
                    // disabled.
                    btn_continue.isEnabled = !it.isBlank()
                    if (it.isBlank()) {
                        suggest_email_list.visibility = View.GONE
                        input_view.clearError()
                    }
                    updateAvatar(it.toString())
                }, ErrorLogger)
    }

    private fun showEmailSuggestions(input: CharSequence) {
        input_view.clearError()
        // Suggestions appear only once an '@' is typed and email is allowed; the popup is built
        // lazily once and reused.
        if (isEmailAllowed && input.contains('@')) {
            if (null == emailSuggestPopup) {
                // Picking a suggestion sets the text, which fires the watcher again for the new
                // value.
                emailSuggestPopup = EmailSuggestPopup(suggest_email_list) { email ->
                    input_view.setText(email)
                }
            }
            emailSuggestPopup?.updateSuggestions(input.toString())
        }
    }

    private fun updateAvatar(email: String) {
        var account: String
        // In phone mode the lookup key is the calling code without '+' joined to the digits, so
        // "+1" and "5551234" give "15551234".
        account = if (isPhoneMode) {
            presenter.getFormattedCallingCode().removePrefix("+") + email
        } else {
            email
        }

        if (account.isNotBlank()) {
            val (hasEntry, imageUrl) = presenter.checkAvatarCache(account)
            // The cached image is used only when an entry exists and its URL is non-empty;
            // otherwise the default round logo is shown.
            if (hasEntry && !TextUtils.isEmpty(imageUrl)) {
                FrescoUtils.getInstance()
                        .newConfig()
                        .setImageView(iv_avatar)
                        .setUrl(imageUrl)
                        .setRounded(true)
                        .display()
            } else {
                iv_avatar.setActualImageResource(R.drawable.logo_login_round)
            }
        }else {
            iv_avatar.setActualImageResource(R.drawable.logo_login_round)
        }
    }

    private fun isDigitsOnly(str: CharSequence): Boolean {
        // Returns false on the first non-digit; an empty sequence returns true.
        str.forEach { if (!it.isDigit()) return false }
        return true
    }

    override fun onResume() {
        super.onResume()
        // The flag is in the companion object, so it is shared by every instance for the whole
        // process: only the first resume of any RegisterFragment skips refocusing.
        if (firstResume) {
            firstResume = false
        } else {
            focusInput()
        }
    }

    private fun focusInput() {
        input_view.findViewById<EditText>(R.id.edit_text).requestFocus()

        // Throws if the fragment is detached; the keyboard is forced open only when it is not
        // already visible.
        if (!KeyboardUtils.isSoftInputVisible(activity!!)) {
            val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
    }

    companion object {
        private var firstResume = true
    }

    override fun createPresenter(): LoginContract.Presenter {
        return LoginPresenter(this)
    }

    private fun attachCountryCodeView() {
        // Already attached means nothing to do; the inflated view is kept in countryCodeView and
        // reused on later attaches.
        if (input_view.getLeftLayout() != null) return
        if (countryCodeView == null) {
            val inflater = LayoutInflater.from(attachedContext)
            countryCodeView = inflater.inflate(R.layout.layout_country_code_select,
                    input_view.findViewById(R.id.left_layout), false)
        }

        input_view.setLeftView(countryCodeView!!)

        // Posted so the code text is set after the left view has been placed; tv_code is
        // null-checked in case it cannot be found yet.
        input_view.post { tv_code?.text = presenter.getFormattedCallingCode() }
    }

    override fun showNotRegisteredDialog() {
        val message = if (isPhoneMode) getString(R.string.phone_not_registered) else getString(R.string.email_not_registered)
        AlertDialog.Builder(attachedContext)
                .setMessage(message)
                .setPositiveButton(R.string.sign_up) { _, _ ->
                    val presenter = (activity as LoginActivity).presenter
                    // Mode and input are captured when the button is tapped, before the
                    // asynchronous page check answers.
                    val isPhone = isPhoneMode
                    val input = input_view.getInputText()
                    // Phone accounts check the index page and email accounts the sign-up page;
                    // each emitted value routes through routeToSignUp.
                    if (isPhoneMode) {
                        presenter.observeIndexPage().subscribe { routeToSignUp(it, isPhone, input) }
                    } else {
                        presenter.observeSignUpPage().subscribe { routeToSignUp(it, isPhone, input) }
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    private fun routeToSignUp(support: Boolean, isPhone: Boolean, input: String?) {
        // If the checked page is supported, sign-up keeps the same mode and input; otherwise it
        // switches to the other mode and drops the input.
        if (support) {
            startSignUp(isPhone, input)
        } else {
            startSignUp(!isPhone, null)
        }
    }

    private fun startSignUp(isPhone: Boolean, input: String?) {
        val bundle = Bundle()
        // These keys match the ones this screen reads, "key_input" in initData.
        bundle.putBoolean("key_is_phone", isPhone)
        bundle.putString("key_input", input)
        (activity as LoginActivity).navigateTo(LoginDestination.SIGN_UP, bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
