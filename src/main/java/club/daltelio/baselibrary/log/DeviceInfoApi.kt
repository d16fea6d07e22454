package club.daltelio.baselibrary.log

import club.daltelio.baselibrary.model.BaseResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Client config entries about devices, e.g. "deviceIds": the devices whose log files the server
 * wants uploaded.
 */
interface DeviceInfoApi {

    @GET("gw/cf-client-config/v1/clientConfig")
    fun getInfo(@Query("configNames") configNames: String): Observable<BaseResponse<DeviceInfo>>

    class DeviceInfo(
            val deviceIds: List<String> = emptyList()
    )
}
