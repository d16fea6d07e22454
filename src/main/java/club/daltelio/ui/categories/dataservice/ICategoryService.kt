/*
 * Declares the Retrofit endpoints for category data, each returning an RxJava Observable of a
 * BaseResponse: the first-level list, and the sub-categories of one first-level category.
 */
package club.daltelio.ui.categories.dataservice

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.categories.model.FirstCategoryList
import club.daltelio.ui.home.model.CategoryData
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface ICategoryService {

    @GET("gw/cf-search/api/v1/categories/first")
    fun getFirstCategories(): Observable<BaseResponse<FirstCategoryList>>

    /**
     * The id goes in the query string, so id 12 requests categories/sub?firstCategoryId=12, sent
     * with a text/plain Content-Type header.
     */
    @Headers("Content-Type: text/plain")
    @GET("gw/cf-search/api/v1/categories/sub")
    fun getSubCategories(@Query("firstCategoryId") categoryId: Long): Observable<BaseResponse<CategoryData>>

    companion object
}
