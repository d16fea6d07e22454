/*
 * Declares the Retrofit call that POSTs a body map to /state_city and returns the wrapped state
 * response as an Observable.
 */
package club.daltelio.ui.selectcity.dataservice

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.selectcity.model.StateResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

@JvmSuppressWildcards
interface ISelectCityDataService {

    companion object instance

    /**
     * 请求州或城市列表
     */
    @POST("/state_city")
    fun getStateOrCityList(@Body body: Map<String, Any>): Observable<BaseResponse<StateResponse>>
}
