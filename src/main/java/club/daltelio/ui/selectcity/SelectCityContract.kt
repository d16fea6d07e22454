/*
 * Defines the MVP link for the picker: the presenter's loadState fetches a country's states, and
 * the view receives the loaded StateResponse and the name the user picks.
 */
package club.daltelio.ui.selectcity

import club.daltelio.baselibrary.BaseContract.Presenter as IPresenter
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.selectcity.model.StateResponse

interface SelectCityContract {
    interface View2 : FragmentMvpView<Presenter> {
        fun onStateLoaded(stateResponse: StateResponse)

        fun onItemSelected(item: String)
    }

    interface Presenter : IPresenter<View2> {
        fun loadState(countryId: Int)
    }
}
