/*
 * Declares the two POST calls of the discover feed for Retrofit: one pages notes by a PageInfo
 * body, the other loads a note with similar notes, both emitting a BaseResponse of SnsNoteList.
 */
package club.daltelio.ui.sns.index.discover

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.model.PageInfo
import club.daltelio.ui.sns.index.discover.similar.SimilarNotesParams
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface DiscoverApi {

    @POST("club-sns/sns/note/getDiscoverList.do")
    fun getDiscoverList(@Body pageInfo: PageInfo): Observable<BaseResponse<SnsNoteList>>

    @POST("club-sns/sns/note/getNoteWithSimilarNotes.do")
    fun getSimilarSnsNoteList(@Body params: SimilarNotesParams): Observable<BaseResponse<SnsNoteList>>
}
