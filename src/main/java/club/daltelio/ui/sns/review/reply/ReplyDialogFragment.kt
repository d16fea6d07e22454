/*
 * Bottom-anchored dialog for writing a comment on a note or a reply to a review. initPresenter
 * reads the arguments set by newInstance, then initListeners wires the input field and the post
 * button. Posting hands the text to ReplyPresenter and hides the dialog at once. The outcome comes
 * back through onPublished or onError, which only forward it to the optional listener.
 */
package club.daltelio.ui.sns.review.reply

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.WindowManager
import club.daltelio.R
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMvpFragment
import club.daltelio.baselibrary.view.TracedPage as IBaseView
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.system.UserInfo2
import club.daltelio.ui.sns.like.LikeToast
import club.daltelio.ui.sns.review.model.TopicReview
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.textChanges
import kotlinx.android.synthetic.main.dialog_comment.*

class ReplyDialogFragment : BaseMvpFragment<ReplyContract.Presenter>(), ReplyContract.View2 {
    // Zero when replying to a review without a note id; the presenter then sends only the review
    // id.
    var noteId: Long = 0
        private set
    private var noteUserId: Long = 0
    // Null means the post replies to no review.
    var review: TopicReview? = null
        private set

    var listener: Listener? = null

    override fun createPresenter(): ReplyContract.Presenter = createPresenter4()


    fun createPresenter4(): ReplyContract.Presenter {
        return ReplyPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_comment)
    }

    // Arguments are read here, so noteId and review keep their defaults if the fragment was built
    // without newInstance.
    override fun initPresenter() {
        super.initPresenter()
        arguments?.let {
            noteId = it.getLong(NOTE_ID)
            noteUserId = it.getLong(NOTE_USER_ID)
            review = it.getParcelable(REVIEW_KEY)
        }
    }

    override fun initListeners() {
        super.initListeners()

        setupWindow()

        // Scroll long input inside the field
        et_comment.movementMethod = ScrollingMovementMethod()

        // Show Hint for reply dialog
        review?.let {
            et_comment.hint = getString(R.string.reply) + " @" + it.creator?.userName
        }

        // Post stays enabled only while the text holds a non-whitespace character.
        et_comment.textChanges().subscribe { tv_post.isEnabled = it.isNotBlank() }

        // Disabling the button and field first keeps one tap to one post. The dialog hides without
        // waiting for the network result.
        tv_post.clicks().subscribe {
            tv_post.isEnabled = false
            et_comment.isFocusable = false
            val content = et_comment.text.toString()

            // A review id of 0 means no reply target; if noteId is also 0 the presenter sends
            // nothing.
            presenter.publishReview2(content, noteId, review?.id ?: 0L)

            activity?.supportFragmentManager?.beginTransaction()?.hide(this)?.commitNowAllowingStateLoss()
            // The cast requires the hosting context to implement TracedPage, imported as
            // IBaseView.
            EventTracker.trackClick(
                    1,
                    context as IBaseView
            )
        }

    }


    override fun getLayoutId(): Int = R.layout.dialog_comment

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun getPageId(): Int = 0

    override fun getWebView(): BaseWebView? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Reads dialog.window, so it must run after the dialog exists. SOFT_INPUT_STATE_VISIBLE
    // requests the keyboard when the window shows.
    private fun setupWindow() {
        dialog.window?.let {
            // Set gravity to bottom
            it.setGravity(Gravity.BOTTOM)

            // Expand dialog to full width and wrap_content height
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    override fun onPublished(review: TopicReview?) {
        // No toast only when the returned review has no replyUser and the note owner is the
        // current user.
        if (review?.replyUser != null || !UserInfo2.isCurrentUser(noteUserId)) {
            LikeToast.showLikeToast(2)
        }
        listener?.onPublished(review)
    }


    override fun onError(message: String) {
        listener?.onError(message)
    }

    // onError defaults to a toast, so implementers must override only onPublished.
    interface Listener {
        fun onPublished(review: TopicReview?)

        fun onError(message: String) {
            ToastUtils.showToast(message)
        }
    }

    companion object {
        const val NOTE_ID = "note_id"
        const val REVIEW_KEY = "review"
        const val NOTE_USER_ID = "note_user_id"
    }
}
