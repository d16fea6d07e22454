/*
 * Fetches a country's state and city list and reports the result to the select-city view.
 * loadStateCities first puts the view into its reloading state. It then subscribes to a cached
 * request whose remote source is a Retrofit POST carrying country_id. On success the view's
 * loading ends and it receives the response body. On error the message is logged and loading ends.
 */
package club.daltelio.ui.selectcity.dataservice

import android.support.v4.util.ArrayMap
import club.daltelio.baselibrary.country.CountryHelper
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.CacheRequest
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply
import club.daltelio.ui.selectcity.SelectCityContract
import club.daltelio.ui.selectcity.model.StateResponse
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * 州以及市相关的网络请求
 */
class CityListRepository {

    companion object {
        private const val URL_STATE = "/state_city"
        /**
         * Adding the country code to the path keeps each country's cached list under its own key.
         */
        private fun getStateCityUrl() = "$URL_STATE${CountryHelper.getCountryCode()}"
    }

    fun loadStateCities(countryId: Int, view: SelectCityContract.View2) {
        // This runs before the request is built, so the view enters its loading state before any
        // cached or remote reply can arrive.
        view.onReload()
        CacheRequest.Builder<BaseResponse<StateResponse>>()
                .setCacheKey(getStateCityUrl())
                .setType(StateResponseType().type)
                .setCacheMode(CacheMode.CACHE_THEN_REMOTE_DISTINCT)
                .setSource(buildStateCityRequest(countryId))
                .build()
                .subscribe(SuccessHandler(view), ErrorHandler(view))
    }

    private fun buildStateCityRequest(countryId: Int): Observable<BaseResponse<StateResponse>> {
        val map = ArrayMap<String, Any>()
        map["country_id"] = countryId
        return RetrofitManager.getDefaultRetrofit().create(ISelectCityDataService::class.java).getStateOrCityList(map)
    }

    private class ErrorHandler(private val view: SelectCityContract.View2) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            XlogManager.logDebug("select_request", e.message)
            // Loading ends on failure as well, but no state data is delivered.
            view.onPageLoaded()
        }

    }

    private class SuccessHandler(private val view: SelectCityContract.View2) : Consumer<Reply<BaseResponse<StateResponse>>> {
        override fun accept(arg: Reply<BaseResponse<StateResponse>>) {
            view.onPageLoaded()
            // onPageLoaded comes first, so loading ends before the data is handed to the view.
            view.onStateLoaded(arg.data.body as StateResponse)
        }
    }

    /**
     * Gives the cache the full generic response type, which a plain class literal would lose to
     * erasure.
     */
    class StateResponseType : TypeToken<BaseResponse<StateResponse>>()
}
