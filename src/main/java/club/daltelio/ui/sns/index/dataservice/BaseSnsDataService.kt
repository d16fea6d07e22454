/*
 * Loads one page of the social feed through a cached request and routes the result to the
 * SnsIndexView, while subclasses choose the network source and the cache key. Page 1 reads the
 * cache before the network, and later pages go straight to the network. Banners arrive separately
 * via setBanners. handleResponse and setBanners together make onBannersLoaded run once both the
 * first page and the banners are present, whichever arrives first.
 */
package club.daltelio.ui.sns.index.dataservice

import android.annotation.SuppressLint
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.CacheRequest
import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode
import club.daltelio.ui.sns.index.model.ApiBanner
import club.daltelio.ui.sns.index.model.SnsResponseData
import club.daltelio.ui.sns.index.view.SnsIndexView
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable

abstract class BaseSnsDataService(val snsView: SnsIndexView){

    private var banners: List<ApiBanner?>?= null
    // set when the first page was shown before the banners arrived
    private var bannersPending = false

    @SuppressLint("CheckResult")
    fun loadSnsList() {
        // Captured once, so the cache mode and the page-1 refresh stop use the page this request
        // was built for.
        val currentPage = snsView.currentPage
        val type = object : TypeToken<BaseResponse<SnsResponseData>>() {}.type
        CacheRequest.Builder<BaseResponse<SnsResponseData>>()
                .setCacheKey(getCacheKey())
                .setType(type)
                .setCacheMode(if (currentPage == 1) CacheMode.CACHE_THEN_REMOTE_DISTINCT else CacheMode.NO_CACHE)
                .setSource(fetchSnsData())
                .build()
                .subscribe({ responseReply ->

                    val data = responseReply.data
                    val contractView = snsView.presenter

                    contractView.getStatistic().onNetworkEnd()

                    if (currentPage == 1) {
                        contractView?.setRefreshing(false)
                    }

                    // Code 51003 calls onRefresh and hides loading without rendering the body, and
                    // code 23102 shows the empty state; neither reaches the render-end statistic.
                    if (data.code == 51003) {
                        snsView.onRefresh()
                        snsView.hideLoading()
                        return@subscribe
                    }

                    if (data.code == 23102) {
                        snsView.showEmptyState()
                        return@subscribe
                    }

                    // A body that is not a SnsResponseData, or any exception while rendering, is
                    // only logged, and the render-end statistic below still runs.
                    try {
                        val resultData = data.body as SnsResponseData
                        handleResponse(resultData)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    contractView.getStatistic()?.onRenderEnd()

                }, {
                    // An error ends the page load and shows the network-error toast; the
                    // completion callback also ends the page load.
                    snsView.onPageLoaded()
                    snsView.showToast(FFApplication.helper.appContext.resources.getString(R.string.net_error))
                }, {
                    snsView.onPageLoaded()
                })
    }

    private fun handleResponse(data: SnsResponseData) {
        snsView.showSnsList(data)
        snsView.onRefresh()
        // refresh the banners
        if (snsView.currentPage == 1) {
            banners?.let {
                onBannersLoaded(it)
            } ?: let {
                bannersPending = true
            }

        }
        snsView.showSnsInfo(data)
    }

    abstract fun fetchSnsData(): Observable<BaseResponse<SnsResponseData>>

    abstract fun getCacheKey(): String

    open fun loadBanners() {

    }

    open fun setBanners(banners: List<ApiBanner?>?) {
        this.banners = banners
        if (bannersPending) {
            onBannersLoaded(banners)
        }
    }

    open fun clearBanners() {
        this.banners = null
    }

    open fun onBannersLoaded(list: List<ApiBanner?>?) {
        bannersPending = false
    }

}
