/*
 * Posts a map as the request body to payment/confirm, relative to the base URL, and emits the
 * resulting PayInfo.
 */
package club.daltelio.ui.pay.dataservice

import club.daltelio.ui.pay.model.PayInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

@JvmSuppressWildcards
interface IPayService {
    /**
     * 支付的回调链接
     */
    @POST("payment/confirm")
    fun getBackPage(@Body map: MutableMap<String, Any>): Observable<PayInfo>
}
