/*
 * Forwards loadState to a new CityListRepository made on each call, handing it the country id and
 * the view; the presenter keeps no state of its own between calls.
 */
package club.daltelio.ui.selectcity

import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.selectcity.dataservice.CityListRepository

class SelectCityPresenter(view: SelectCityContract.View2) : BasePresenter<SelectCityContract.View2>(view), SelectCityContract.Presenter {
    private fun newDataService() : CityListRepository {
        return  CityListRepository()
    }

    override fun loadState(countryId: Int) {
        newDataService().run {
            this.loadStateCities(countryId, view)
        }
    }
}
