/*
 * Retrofit endpoint that posts a map as the share-report body; JvmSuppressWildcards keeps the
 * value type as plain Any.
 */
package club.daltelio.ui.share

import club.daltelio.baselibrary.model.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ShareApi {
    @POST(value = "club-sns/sns/note/shareReport.do")
    fun shareReport(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<Unit>>
}
