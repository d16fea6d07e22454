/*
 * Shows the password entry screen and passes user input to its presenter. The activity builds a
 * SetPasswordPresenterImpl and hands it the launching intent, which sets up the action and title.
 * It forwards the field's text when the continue button is tapped. The presenter calls back to set
 * the title, show validation errors, disable the button and toggle the progress bar. Separately,
 * the button's enabled state follows whether the field holds any non-whitespace text.
 */
package club.daltelio.ui.login.setpassword

import android.annotation.SuppressLint
import android.view.View
import club.daltelio.R
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.widget.CustomTitleLinearLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.functions.Function
import kotlinx.android.synthetic.main.activity_set_password.*
import kotlinx.android.synthetic.main.view_login_input.view.*

@EventId(
        eventCode = 102
)
class SetPasswordActivity : BaseMVPActivity<SetPasswordContract.SetPasswordPresenter>() , SetPasswordContract.SetPasswordView {
    override fun onReload() {
        super.onReload()
        // The presenter calls this while it waits for a result on the bus, so the spinner shows
        // during that wait.
        progress_bar.visibility = View.VISIBLE
    }

    override fun onPageLoaded() {
        super.onPageLoaded()
        progress_bar.visibility = View.GONE
    }

    override fun readIntentExtras() {
        super.readIntentExtras()
        // Must run before any submit, because the presenter's lateinit action is only set here.
        presenter.handleIntent(intent = intent)
    }

    override fun createPresenter(): SetPasswordContract.SetPasswordPresenter {
        return SetPasswordPresenterImpl(this)
    }

    @SuppressLint("CheckResult")
    override fun onPostInit() {
        super.onPostInit()
        input_view.edit_text.requestFocus()
        // textChanges also emits the current text on subscribe, so an empty field starts with the
        // button disabled.
        RxTextView.textChanges(input_view.edit_text)
                .map(NotBlankPredicate)
                .subscribe({
                    btn_continue.isEnabled = it
                }, {})
        title_layout.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                super.onBackClicked()
                this@SetPasswordActivity.finish()
            }
        })
        btn_continue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The raw text goes to the presenter, which applies the real password rules; the
                // non-blank check only gates the button.
                presenter.onSubmit(input_view.inputText)
            }
        })
    }

    override fun setButtonEnabled(enabled: Boolean) {
        btn_continue.isEnabled = enabled
    }

    override fun setContentWithStatusBar(title: Int) {
        title_layout.setTitleCenter(getString(title))
    }

    override fun showError(error: String) {
        input_view.setTipAndEditTextError(error)
    }

    override fun getLayoutId() = R.layout.activity_set_password

    companion object {
        /**
         * A single shared instance: " a " maps to true, while "   " or an empty string maps to
         * false.
         */
        private val NotBlankPredicate = object : Function<CharSequence, Boolean> {
            override fun apply(t: CharSequence) = t.isNotBlank()
        }
    }
}
