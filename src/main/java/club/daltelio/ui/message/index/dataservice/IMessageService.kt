/*
 * Retrofit declaration of the GET call that returns the message-center channel list as an Rx
 * Observable.
 */
package club.daltelio.ui.message.index.dataservice

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.message.index.model.ChannelModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * Keeps the Kotlin Map parameter free of Java wildcard types in Retrofit's generated signature.
 */
@JvmSuppressWildcards
interface IMessageService {

    /**
     * 获取消息中心频道列表
     */
    @GET("message_center/v2/channel")
    fun getMessageChannelList(@QueryMap params: Map<String, Any>): Observable<BaseResponse<List<ChannelModel>>>

}
