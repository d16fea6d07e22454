package club.daltelio.ui.splash.dataservice

import club.daltelio.baselibrary.model.ABTestData
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.splash.model.CountryListCode
import club.daltelio.ui.splash.model.Limit
import io.if_.long_
import retrofit2.http.GET

/**
 * These paths resolve against the base URL of the Retrofit instance that creates the service.
 */
interface ISplashService {
    @GET("club_factory/country_info")
    fun getCountryList(): long_<CountryListCode>

    @GET("config/limit.json")
    fun getLimit(): long_<BaseResponse<Limit>>

    @GET("abtest/index")
    fun getABTestData(): long_<BaseResponse<ABTestData>>
}
