/*
 * Retrofit endpoints for avatar upload; both post a map as the JSON body and return an Observable
 * of BaseResponse.
 */
package club.daltelio.ui.sns.avatar

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.statistic.model.EmptyResponse
import club.daltelio.ui.sns.avatar.model.PreSign
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * This keeps Map<String, Any> from becoming a wildcard Map type in Java, which Retrofit would
 * reject.
 */
@JvmSuppressWildcards
interface UploadAvatarApi {

  @POST("/gw/cf-mix-service/upload/preSign")
  fun preSign(@Body param: Map<String, Any>): Observable<BaseResponse<PreSign>>


  @POST("/gw/cf-member/account/uploadAvatar")
  fun uploadAvatar(@Body param: Map<String, Any>): Observable<BaseResponse<EmptyResponse>>
}
