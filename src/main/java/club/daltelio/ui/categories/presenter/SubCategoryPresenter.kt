/*
 * Fetches the sub-categories of one first-level category through a cache-backed request and pushes
 * the result to a CategoryView. requestSubCategories builds the Observable from a cache key, Gson
 * type, cache mode and Retrofit source, and binds it to the view's lifecycle. fetchSubCategories
 * subscribes to it with a loading observer and uses a local flag to decide whether errors are
 * shown. FirstCategoryPresenter extends this class and reuses requestSubCategories inside its own
 * chain.
 */
package club.daltelio.ui.categories.presenter

import android.annotation.SuppressLint
import club.daltelio.baselibrary.country.CountryHelper
import club.daltelio.baselibrary.language.LanguageHelper
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.net.retrofit.CacheRequest
import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.LoadingResponseObserver
import club.daltelio.baselibrary.rx.cacheServer
import club.daltelio.ui.categories.CategoriesContract
import club.daltelio.ui.categories.dataservice.ICategoryService
import club.daltelio.ui.home.model.CategoryData
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle2.LifecycleProvider
import io.reactivex.Observable

open class SubCategoryPresenter(view: CategoriesContract.CategoryView) :
    BasePresenter<CategoriesContract.CategoryView>(view),
    CategoriesContract.SubCategoryPresenter {

    override fun loadSubCategories(firstCategoryId: Long) {
        fetchSubCategories(firstCategoryId)
    }

    /**
     * The view must also be a LifecycleProvider or the cast in compose throws; bindToLifecycle
     * then ends the stream when the view's lifecycle reaches the matching end event.
     */
    fun requestSubCategories(firstCategoryId: Long): Observable<BaseResponse<CategoryData>> {
        // createSubCategoriesRequest computes this key again from the same inputs, so both cache
        // steps use the identical key string.
        val subCategoryKey = buildSubCategoryKey(firstCategoryId)
        return CacheRequest.Builder<BaseResponse<CategoryData>>()
            .setCacheKey(subCategoryKey)
            .setType(object : TypeToken<BaseResponse<CategoryData>>() {}.type)
            .setCacheMode(CacheMode.CACHE_THEN_REMOTE_DISTINCT)
            .setSource(createSubCategoriesRequest(firstCategoryId))
            .build()
            .map { it.data }
            .compose((view as LifecycleProvider<*>).bindToLifecycle())
    }

    /**
     * Builds the raw Retrofit call for the sub endpoint with cacheServer applied under the
     * sub-category key; it serves as the source that the CacheRequest wraps.
     */
    private fun createSubCategoriesRequest(firstCategoryId: Long): Observable<BaseResponse<CategoryData>> {
        val subCategoryKey = buildSubCategoryKey(firstCategoryId)
        return RetrofitManager.getService(ICategoryService::class.java)
                .getSubCategories(firstCategoryId).cacheServer(subCategoryKey)
    }

    /**
     * The Disposable from subscribe is not kept, hence the CheckResult suppression; the lifecycle
     * binding from requestSubCategories is what ends the subscription.
     */
    @SuppressLint("CheckResult")
    open fun fetchSubCategories(firstCategoryId: Long) {
        // Errors are only reported until a response with a body has arrived
        var flag = true

        requestSubCategories(firstCategoryId).map {
            if (it.body != null && flag) {
                flag = false
            }
            it
        }
            .subscribe(object : LoadingResponseObserver<CategoryData>(view) {
                override fun onSuccess(categoryData: CategoryData?) {
                    // categoryData is passed on even when null, unlike the null check in
                    // FirstCategoryPresenter.
                    view.showCategoryData(categoryData)
                }

                override fun showError(message: String) {
                    if (flag) {
                        view.showError(message)
                    }
                }
            })
    }

    private fun buildSubCategoryKey(firstCategoryId: Long): String {
        // For example, id 42 with language en and country US gives the sub path followed by
        // 42enUS.
        return "gw/cf-search/api/v1/categories/sub$firstCategoryId${LanguageHelper.getCurrentLanguageCode()}${CountryHelper.getCountryCode()}"
    }
}
