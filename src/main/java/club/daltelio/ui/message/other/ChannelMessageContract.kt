/*
 * Pairs a fragment view with its presenter. The presenter's loadPage takes a box, which may be
 * null, and a page number, and answers through showMessageList or showError.
 */
package club.daltelio.ui.message.other

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.message.index.model.ChannelMessageDetailModel

/**
 * The presenter loads one page of a channel's messages; the view shows them or an error.
 */
interface ChannelMessageContract {

    interface View : FragmentMvpView<Presenter> {
        fun showMessageList(messages: List<ChannelMessageDetailModel>)

        fun showError(message: String)
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun loadPage(box: String?, page: Int)
    }
}
