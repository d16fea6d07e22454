/*
 * Retrofit interface that fetches one page of a message channel and wraps the resulting
 * ChannelMessageList in a BaseResponse.
 */
package club.daltelio.ui.message.other.dataservice

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.message.index.model.ChannelMessageList
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

@JvmSuppressWildcards
interface IMessageDetailService {
    @GET
    fun getMessageChannelDetail(
        @Url url: String,
        @QueryMap params: MutableMap<String, Any>
    ): Observable<BaseResponse<ChannelMessageList>>
}
