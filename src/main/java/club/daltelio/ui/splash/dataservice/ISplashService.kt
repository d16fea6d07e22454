/*
 * Retrofit endpoints for the country list, the limit config and A/B test data; the paths are
 * relative, so each resolves against the base URL of the Retrofit instance that creates it.
 */
package club.daltelio.ui.splash.dataservice

import club.daltelio.baselibrary.model.ABTestData
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.splash.model.CountryListCode
import club.daltelio.ui.splash.model.Limit
import io.reactivex.Observable
import retrofit2.http.GET

interface ISplashService {
    @GET("club_factory/country_info")
    fun getCountryList(): Observable<CountryListCode>

    @GET("config/limit.json")
    fun getLimit(): Observable<BaseResponse<Limit>>

    @GET("abtest/index")
    fun getABTestData(): Observable<BaseResponse<ABTestData>>
}
