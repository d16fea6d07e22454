/*
 * Declares Retrofit POST endpoints for notes: image upload keys, a video pre-sign, note commit and
 * related product lists. Each returns an RxJava Observable of BaseResponse for callers to
 * subscribe to.
 */
package club.daltelio.ui.sns.publish.dataservice

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.sns.publish.models.ImageInfo
import club.daltelio.ui.sns.publish.models.PreSignResponse
import club.daltelio.ui.sns.publish.models.ProductResponse
import club.daltelio.ui.sns.publish.models.PublishResponse
import club.daltelio.ui.sns.publish.models.TokenResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Keeps Kotlin's generic collection types free of wildcards in the generated Java signatures, so
 * Retrofit sees the Map types exactly as declared.
 */
@JvmSuppressWildcards
interface IPublishDataService {

    @POST("club-sns/sns/note/image/upload/grantKey.do")
    fun getImagesTokenInfo(@Body params: Map<String, List<ImageInfo>>?): Observable<BaseResponse<TokenResponse>>
    /**
     * 发布sns
     */
    @POST("club-sns/sns/note/commit.do")
    fun publishSns(@Body parms: Map<String, Any>): Observable<BaseResponse<PublishResponse>>

    @POST("club-sns/sns/note/video/upload/preSign.do")
    fun getVideoSignInfo(@Body params: Map<String, String>): Observable<BaseResponse<PreSignResponse>>

    @POST("club-sns/sns/note/product/getList.do")
    fun getRelateProductList(@Body params: Map<String, Any>): Observable<BaseResponse<ProductResponse>>

}
