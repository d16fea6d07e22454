/*
 * Retrofit interface for the note review endpoints: list, add and delete, each sent as a POST with
 * the given object as the request body. Each call returns an RxJava Observable, which sends the
 * request only when subscribed and emits the BaseResponse wrapper.
 */
package club.daltelio.ui.sns.review

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.sns.review.model.GetReviewParams
import club.daltelio.ui.sns.review.model.PublishReviewParams
import club.daltelio.ui.sns.review.model.ReviewId
import club.daltelio.ui.sns.review.model.ReviewList
import club.daltelio.ui.sns.review.model.ReviewWrapper
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ReviewApi {

    @POST("club-sns/sns/note/review/getList.do")
    fun getReviews(@Body params: GetReviewParams): Observable<BaseResponse<ReviewList>>

    @POST("club-sns/sns/note/review/add.do")
    fun publishReview(@Body params: PublishReviewParams): Observable<BaseResponse<ReviewWrapper>>

    /**
     * The payload is typed Any, so callers can read only the fields of the BaseResponse wrapper.
     */
    @POST("club-sns/sns/note/review/delete.do")
    fun deleteReview(@Body reviewId: ReviewId): Observable<BaseResponse<Any>>

}
