/*
 * Loads the first-level category list and then the sub-categories of its first entry, in one
 * chained stream. showEmpty builds a cached request for the first-level list, rejects failed
 * network replies, shows the list on the view and flatMaps into the inherited requestSubCategories
 * for the first id; the resulting CategoryData goes to showCategoryData. A local flag, shared by
 * the map step and the observer, decides whether errors still reach the view. Other first-category
 * ids are loaded through the inherited fetchSubCategories.
 */
package club.daltelio.ui.categories.presenter

import club.daltelio.baselibrary.country.CountryHelper
import club.daltelio.baselibrary.language.LanguageHelper
import club.daltelio.baselibrary.ext.lifecycle
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.net.retrofit.CacheRequest
import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply
import club.daltelio.baselibrary.rx.cacheServer
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.loadingView
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.ui.categories.CategoriesContract
import club.daltelio.ui.categories.dataservice.ICategoryService
import club.daltelio.ui.categories.model.FirstCategoryList
import club.daltelio.ui.home.model.CategoryData
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable

class FirstCategoryPresenter(
    val firstCategoryView: CategoriesContract.FirstCategoryView
) : SubCategoryPresenter(firstCategoryView), CategoriesContract.CategoryLoadView {

    override fun showEmpty() {
        // The key joins the path with the current language and country codes, so each locale gets
        // its own cache entry; language en and country US append enUS.
        val key = buildFirstCategoryKey()
        // Errors are only reported until a response with a body has arrived
        var flag = true
        // The anonymous Gson TypeToken subclass captures the full generic type
        // BaseResponse<FirstCategoryList>, which a plain class literal would lose to erasure.
        val observable = CacheRequest.Builder<BaseResponse<FirstCategoryList>>()
            .setCacheKey(key)
            .setType(object : TypeToken<BaseResponse<FirstCategoryList>>() {}.type)
            .setCacheMode(CacheMode.CACHE_THEN_REMOTE_DISTINCT)
            .setSource(createFirstCategoriesRequest())
            .build()
            .map {
                // A null body leaves flag untouched, so a reply without a body still lets later
                // errors reach the view.
                if (it.data.body != null && flag) {
                    flag = false
                }
                it.data
            }

        observable.lifecycle(view).cacheServer(key)
            .loadingView(view as TracedPage)
            .flatMap { t ->
                if (!t.isSuccess() && !t.isFromCache) {
                    return@flatMap Observable.error(IllegalArgumentException("http succeed, but code from our server is ${t.code}"))
                }

                val firstCategories = t.body.superCategories
                // Each emission that reaches here shows the list and starts a sub-category request
                // for index 0; for example, ids [7, 9] load the sub-categories of 7.
                if (ListUtils.isNotEmpty(firstCategories)) {
                    firstCategoryView.showFirstCategories(firstCategories)
                    requestSubCategories(firstCategories[0].id)
                } else {
                    // An empty list ends this branch without emitting, so onSuccess is not called
                    // for it.
                    Observable.empty()
                }
            }
            .subscribe(object : ResponseObserver<CategoryData>() {
                override fun onSuccess(categoryData: CategoryData?) {
                    // Null data is dropped here instead of being passed to the view.
                    if (categoryData != null) {
                        firstCategoryView.showCategoryData(categoryData)
                    }
                }

                override fun showError(message: String) {
                    // Once a body has been seen, a later failure does not reach showError.
                    if (flag) {
                        firstCategoryView.showError(message)
                    }
                }
            })
    }

    override fun loadSubCategories(firstCategoryId: Long) {
        fetchSubCategories(firstCategoryId)
    }

    /**
     * Calls straight through to the parent, so sub-category loading here behaves the same as in
     * SubCategoryPresenter.
     */
    override fun fetchSubCategories(firstCategoryId: Long) {
        super.fetchSubCategories(firstCategoryId)
    }

    private fun createFirstCategoriesRequest(): Observable<BaseResponse<FirstCategoryList>> {
        return RetrofitManager.getService(ICategoryService::class.java).getFirstCategories()
    }

    private fun buildFirstCategoryKey(): String {
        return "v1gw/cf-search/api/v1/categories/first${LanguageHelper.getCurrentLanguageCode()}${CountryHelper.getCountryCode()}"
    }

    companion object
}
