/*
 * Fixes the load-more view and presenter contracts to Any items, so notes and banner lists share
 * one list.
 */
package club.daltelio.ui.sns.index.discover

import club.daltelio.baselibrary.pattern.loadmore.LoadMoreContract

interface DiscoverContract : LoadMoreContract {

    interface FragmentView : LoadMoreContract.LoadMoreView<Any>

    interface PresenterView : LoadMoreContract.LoadMorePresenter<Any>
}
