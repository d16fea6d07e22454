/*
 * Declares the Retrofit endpoints for the CF Looks message center, each returning an RxJava
 * Observable of a BaseResponse wrapper. Channel and notification lists are GETs with query maps.
 * getCFLooksListData takes a full URL, built by callers from baseUrl plus a segment such as
 * "likes", "comments" or "fans", and always decodes into the likes response type. The new-fans and
 * comment lists post their parameters as a body.
 */
package club.daltelio.ui.message.cflooks.api

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.ui.message.cflooks.model.SnsMessageCommentReponseData
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesReponseData
import club.daltelio.ui.message.cflooks.model.SnsMessageNewFansReponseData
import club.daltelio.ui.message.cflooks.model.SnsMessageNoticationsReponseData
import club.daltelio.ui.message.index.model.ChannelModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Keeps Map<String, Any> from becoming a wildcard type on the JVM, which Retrofit rejects for
 * parameter types.
 */
@JvmSuppressWildcards
interface CFLooksMessageApi {

    /**
     * CF Looks 消息中心频道
     */
    @GET("message_center/v2/cflooks")
    fun getCFMessageChannelList(@QueryMap params: Map<String, Any>) : Observable<BaseResponse<List<ChannelModel>>>

    /**
     * CFLooks 消息列表,type分别为喜欢、评论、新粉丝
     */
    @GET
    fun getCFLooksListData(@Url url : String, @QueryMap params: Map<String, Any>): Observable<BaseResponse<SnsMessageLikesReponseData>>

    /**
     * The params map goes in the request body rather than the query string, unlike the GET calls
     * here.
     */
    @POST("club-sns/sns/record/newFansList.do")
    fun getNewFansListData(@Body params : Map<String, Any>): Observable<BaseResponse<SnsMessageNewFansReponseData>>

    @POST("club-sns/sns/record/commentList.do")
    fun getCommentListData(@Body params : Map<String, Any>): Observable<BaseResponse<SnsMessageCommentReponseData>>

    /**
     * CF Looks 消息通知
     */
    @GET("message_center/v2/cflooks/notification")
    fun getNotificationsListData(@QueryMap params: Map<String, Any>): Observable<BaseResponse<SnsMessageNoticationsReponseData>>

    companion object ApiPaths {
        // Computed once when the companion is initialized and ends in a slash, so callers append
        // only the segment name.
        val baseUrl = NetworkHelper.baseUrl + "message_center/v2/cflooks/"
    }
}
