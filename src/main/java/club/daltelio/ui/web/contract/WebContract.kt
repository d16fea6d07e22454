/*
 * Pairs a presenter with no methods of its own with the view it drives, which shows progress,
 * loads a URL with its page info, styles the status bar and shows toasts.
 */
package club.daltelio.ui.web.contract

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.web.model.PageInfoDate

class WebContract {
    interface WebPresenter : BaseContract.Presenter<WebView2>

    interface WebView2 : FragmentMvpView<WebPresenter> {

        fun showProgress()

        fun showPage(url: String, pageInfo: PageInfoDate)

        fun applyStatusBarStyle()

        fun setContentWithStatusBar(color: Int)

        fun showToast(message: String?)

    }
}
