/*
 * Defines a presenter and view pair for a prompt. The presenter loads the prompt and binds text,
 * with optional action text, to a TextView. The view shows a message by an integer id and handles
 * action clicks.
 */
package club.daltelio.ui.sns.profile.contract

import android.widget.TextView
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView

interface PromptContract {

    interface PromptPresenter : BaseContract.Presenter<PromptView> {
        fun loadPrompt()
        fun bindPromptView(promptView: TextView, actionText: String?)
        fun showPromptText(actionText: String)
    }

    interface PromptView : FragmentMvpView<PromptPresenter> {
        fun showMessageId(msgId: Int)
        fun onActionClick()
    }
    
}
