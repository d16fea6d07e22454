/*
 * Retrofit endpoints for the country code and the opening-page language config, each returning an
 * Observable of BaseResponse; @JvmSuppressWildcards keeps the query map's generated Java parameter
 * type free of wildcards.
 */
package club.daltelio.ui.splash.dataservice

import club.daltelio.baselibrary.country.CountryCode
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.splash.model.Language
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface IGenderService {
    @GET("gw/cf-location/getCountry")
    fun getCountryCode(@QueryMap params: Map<String, Any>): Observable<BaseResponse<CountryCode>>

    @GET("gw/cf-client-config/v1/clientConfig?configNames=openingPageLanguage")
    fun getLanguageConfig(): Observable<BaseResponse<Language>>
}
