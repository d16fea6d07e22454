/*
 * Pairs a fragment view with its presenter for the message channel list. In ChannelPresenter a
 * successful loadChannels sends a non-empty list to showChannels and anything else to
 * showEmptyView.
 */
package club.daltelio.ui.message.cflooks.contract

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.message.index.model.ChannelModel

class ChannelContract {

    interface View2 : FragmentMvpView<Presenter> {

        fun showEmptyView()

        fun showChannels(channels: List<ChannelModel>)
    }

    interface Presenter : BaseContract.Presenter<View2> {
        fun loadChannels()
    }
}
