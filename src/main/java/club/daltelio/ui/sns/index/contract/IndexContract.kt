/*
 * Defines the MVP pairing for the social index screen: the presenter loads, refreshes and pages
 * data, and drives the view to show refresh state, request login, show a note or show a charm
 * window.
 */
package club.daltelio.ui.sns.index.contract

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.sns.action.LoginRequester
import club.daltelio.ui.sns.index.model.CharmWindowResponse
import club.daltelio.ui.sns.index.model.SnsNote

interface IndexContract {
    interface View2: FragmentMvpView<Presenter> {
        fun setRefreshing(refreshing: Boolean): Unit
        fun requestLogin(callback: LoginRequester.LoginCallback) : Unit
        fun showNote(note: SnsNote) : Unit
        fun showCharmWindow(t: CharmWindowResponse)
    }

    interface Presenter : BaseContract.Presenter<View2> {
        fun loadData(): Unit
        fun onRefresh(): Unit
        /**
         * The page is nullable; what null means is left to the implementing presenter.
         */
        fun loadPage(page: Int?)
    }
}
