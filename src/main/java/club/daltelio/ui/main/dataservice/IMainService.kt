/*
 * Declares Retrofit endpoints for red-dot info, the first-open redirect, the free-gift check, the
 * cart count, hot search words and social reporting. Each path has no leading slash, so it
 * resolves against the Retrofit base URL. Each call returns an RxJava Observable of BaseResponse.
 */
package club.daltelio.ui.main.dataservice

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.main.model.AccountDotInfo
import club.daltelio.ui.main.model.CartCountData
import club.daltelio.ui.main.model.FreeGiftShowData
import club.daltelio.ui.main.model.RedirectUrl
import club.daltelio.ui.main.model.SearchInfo

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface IMainService {

    @GET("gw/cf-member/redDot/accountDotInfo")
    fun getAccountDotInfo(): Observable<BaseResponse<AccountDotInfo>>

    /**
     * Sends the user agent as the appUserAgent query parameter.
     */
    @GET("club-api/v1/app/first_open")
    @Headers("Content-Type: text/plain")
    fun appFirstOpen(
            @Query("appUserAgent") appUserAgent: String): Observable<BaseResponse<RedirectUrl>>

    @GET("gw/cf-notice/pop/checkUserHasGift")
    fun checkUserHasGift(): Observable<BaseResponse<FreeGiftShowData>>


    @GET("gw/cf-cart/api/v1/cf-cart/cartCount")
    fun getCartCount(): Observable<BaseResponse<CartCountData>>


    @GET("gw/cf-search/api/v1/hotwords")
    fun getSearchWords(): Observable<BaseResponse<SearchInfo>>

    /**
     * This POST takes no parameters, and its response wraps Unit, so only the BaseResponse fields
     * carry meaning.
     */
    @POST("club-sns/sns/report/reportSocial.do")
    fun reportSocial(): Observable<BaseResponse<Unit>>
}
