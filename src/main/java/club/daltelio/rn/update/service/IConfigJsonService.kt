/*
 * Retrofit API with two caller-supplied URLs: a POST that sends a map body and parses a
 * BaseResponse holding a BundleConfig, and a GET that returns the raw body with custom headers.
 */
package club.daltelio.rn.update.service

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.rn.update.model.BundleConfig
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Keeps the HashMap<String, Any> type free of wildcards so Retrofit can read the parameter types.
 */
@JvmSuppressWildcards
interface IConfigJsonService {

    @POST
    fun getConfigJson(@Url url: String?, @Body body: HashMap<String, Any>): Observable<BaseResponse<BundleConfig>>

    @GET
    fun downloadBundle(@Url url: String?, @HeaderMap headers: Map<String, String>): Observable<ResponseBody>
}
