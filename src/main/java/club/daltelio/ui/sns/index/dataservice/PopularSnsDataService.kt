/*
 * Supplies the popular-feed page request and its cache key the same way as the following service,
 * and adds banner loading. loadBanners fetches the banner list and passes any non-null list to
 * setBanners. onBannersLoaded then forwards that list to the view.
 */
package club.daltelio.ui.sns.index.dataservice

import android.support.v4.util.ArrayMap
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.ui.sns.index.model.ApiBanner
import club.daltelio.ui.sns.index.model.BannerResponseDada
import club.daltelio.ui.sns.index.model.GetBannersRequestParams
import club.daltelio.ui.sns.index.model.SnsResponseData
import club.daltelio.ui.sns.index.view.SnsIndexView
import io.reactivex.Observable

class PopularSnsDataService(mSnsView: SnsIndexView) : BaseSnsDataService(mSnsView) {

    private val mSnsView = mSnsView

    override fun fetchSnsData(): Observable<BaseResponse<SnsResponseData>> {
        // Runs when loadSnsList builds the request, for every page, so stored banners are cleared
        // before the response arrives and page 1 shows only banners set after this point.
        this.clearBanners()
        val map = ArrayMap<String, Any?>()
        map["pageNo"] = mSnsView.currentPage.toString()
        map["pageSize"] = mSnsView.position.toString()
        return RetrofitManager.getDefaultRetrofit()
                .create(ISnsDataService::class.java)
                .getPopularSnsListData(map)
    }

    override fun getCacheKey() = "${"club-sns/sns/note/getList.do"}${mSnsView.currentPage}${CookieHelper.getReferralUid()}"

    override fun loadBanners() {

        RetrofitManager.getService(ISnsDataService::class.java)
                .getBannerList(GetBannersRequestParams())
                .subscribe(object : ResponseObserver<BannerResponseDada?>(){
                    override fun onSuccess(dada: BannerResponseDada?) {
                        dada?.bannerList?.let {
                            setBanners(it)
                        }
                    }

                    // Banner errors are ignored, and any stored banners stay as they are.
                    override fun showError(message: String) {
                    }
                })

    }

    override fun onBannersLoaded(list: List<ApiBanner?>?) {
        // The super call clears the pending flag before the view is updated.
        super.onBannersLoaded(list)
        mSnsView.showBanners(list)
    }

}
