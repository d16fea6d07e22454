/*
 * Screen for editing an introduction text. The title bar's back action closes the screen, and its
 * right-side save view passes the field's text to the presenter. onActionClick returns that text
 * to the caller as a "content" extra with RESULT_OK. At late init, loadPrompt is called.
 * showMessageId then receives a maximum length, caps the field to it, trims any preset content to
 * fit and fills the field.
 */
package club.daltelio.ui.sns.profile

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.ext.setMaxLength
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.sns.profile.contract.PromptContract
import club.daltelio.ui.sns.profile.header.IntroducePresenter
import club.daltelio.widget.CustomTitleLinearLayout
import kotlinx.android.synthetic.main.activity_edit_introduce.*

@EventId(eventCode = 47)
@Route(paths = ["/edit_introduce"])
class EditIntroduceActivity : BaseMVPActivity<PromptContract.PromptPresenter>(), PromptContract.PromptView {

    companion object

    // Preset text that the router binder copies from the route bundle's "content" extra. It may be
    // null, and showMessageId may shorten it.
    @JvmField
    var content: String? = null

    override fun createPresenter(): PromptContract.PromptPresenter {
        return IntroducePresenter(this)
    }

    override fun onInitViews() {
        super.onInitViews()
        edit_introduce_ctl_title.setRightView(R.layout.edit_introduce_save)
        edit_introduce_ctl_title.setRightVisible(true)
        edit_introduce_ctl_title.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                super.onBackClicked()
                finish()
            }

            override fun onRightClicked() {
                super.onRightClicked()
                submitIntroduce()
            }
        })

        edit_introduce_edit_introduce.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit, so the count view is refreshed with the current text each
                // time.
                presenter.bindPromptView(edit_introduce_text_num, s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    override fun onLateInit() {
        super.onLateInit()
        presenter.loadPrompt()
    }

    override fun showMessageId(textMaxLength: Int) {
        edit_introduce_edit_introduce.setMaxLength(textMaxLength)
        if (StringUtils.isNotEmpty(content)) {
            // Trim the preset content to the allowed length
            if (content?.length ?: 0 > textMaxLength) {
                // For example, with textMaxLength 100 and a 120-character preset, substring(0,
                // 100) keeps the first 100 characters.
                content = content?.substring(0, textMaxLength)
            }
            edit_introduce_edit_introduce.setText(content)
            // Puts the cursor at the end of the filled text.
            edit_introduce_edit_introduce.setSelection(content?.length ?: 0)
        }
        // Runs even when content is null or empty, so the count view is set before any typing.
        presenter.bindPromptView(edit_introduce_text_num, content)
    }

    private fun submitIntroduce() {
        val introduceStr = edit_introduce_edit_introduce.text.toString()
        presenter.showPromptText(introduceStr)
    }

    override fun onActionClick() {
        // Reads the field again here, so the extra holds whatever the field contains when this
        // callback fires.
        val introduceStr = edit_introduce_edit_introduce.text.toString()
        val intent = Intent()
        intent.putExtra("content", introduceStr)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onJsMessage(message: String) {
        super.onJsMessage(message)
        ToastUtils.showToast(message)
    }

    override fun onPageLoaded() {
        super.onPageLoaded()
        // Hides the progress bar once the page reports it has loaded.
        if (cflooks_message_progressBar.visibility == View.VISIBLE) {
            cflooks_message_progressBar.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_introduce
    }
}
