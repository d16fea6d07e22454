/*
 * Defines the contract for a channel list screen: a fragment view that shows a list of
 * ChannelModel or an error message, and a presenter bound to that view that loads channels.
 */
package club.daltelio.ui.message.index;

import club.daltelio.baselibrary.BaseContract;
import club.daltelio.baselibrary.view.FragmentMvpView;
import club.daltelio.ui.message.index.model.ChannelModel;

import java.util.List;

public interface ChannelListContract {
    interface ChannelListView extends FragmentMvpView<ChannelListPresenter> {

        void showChannels(List<ChannelModel> models);

        /**
         * 显示错误
         */
        void showError(String errorMsg);
    }

    interface ChannelListPresenter extends BaseContract.Presenter<ChannelListView> {

        /**
         * 加载频道列表
         */
        void loadChannels();
    }
}
