/*
 * Retrofit endpoints for uploading stats. The first two post to a full URL the caller supplies,
 * and the others post to paths relative to the Retrofit base URL.
 */
package club.daltelio.baselibrary.statistic

import club.daltelio.baselibrary.statistic.model.EmptyResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Keeps the Map parameter types free of Java wildcards, so Retrofit sees the exact types.
 */
@JvmSuppressWildcards
interface TrackApi {
  @POST
  fun postStatForCFLog(
    @Body meta: Map<String, Any>,
    @Url url: String
  ): Observable<Unit>

  @POST
  fun postThirdPartyEvent(
    @Body body: String,
    @Url url: String
  ): Observable<Unit>

  @POST("native")
  fun traceNativeStat(@Body body: Map<String, String?>): Observable<EmptyResponse>

  @POST("device")
  fun postDeviceStat(@Body body: String): Observable<EmptyResponse>

  @POST("trace")
  fun postNativeStat(@Body meta: Map<String, Any>): Observable<EmptyResponse>
}
