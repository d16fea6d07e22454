/*
 * Links the charm list screen and its presenter. Both presenter loads take a week number: one
 * fetches the ranking page and one fetches the current user's own entry. Each result comes back
 * through the matching show method on the view.
 */
package club.daltelio.ui.sns.charmlist

import club.daltelio.baselibrary.presenter.Presenter
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.sns.charmlist.model.CharmingPageData
import club.daltelio.ui.sns.charmlist.model.UserWeeklyCharmInfo

interface CharmListContract {
    interface CharmListView : FragmentMvpView<CharmListPresenter> {
        fun showCharmingPage(pageData: CharmingPageData)

        fun showSelfCharmInfo(info: UserWeeklyCharmInfo)
    }

    interface CharmListPresenter : Presenter<CharmListView> {
        fun loadCharmingList(week: Int)

        fun loadSelfCharmData(week: Int)
    }
}
