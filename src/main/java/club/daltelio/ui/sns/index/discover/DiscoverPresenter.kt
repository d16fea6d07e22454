package club.daltelio.ui.sns.index.discover

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.model.PageInfo
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.pattern.loadmore.BaseLoadMorePresenter
import club.daltelio.baselibrary.ext.lifecycle as bindLifecycleIfProvider
import club.daltelio.ui.sns.index.dataservice.ISnsDataService
import club.daltelio.ui.sns.index.model.BannerResponseDada
import club.daltelio.ui.sns.index.model.GetBannersRequestParams
import io.reactivex.Observable

class DiscoverPresenter(view: DiscoverContract.FragmentView) : BaseLoadMorePresenter<Any>(view),
    DiscoverContract.PresenterView {

    override fun requestPage() {
        val call = fetchNotes().let {
            // Only the first page fetches banners, so they appear once at the top.
            if (page == 1) {
                it.zipWith(
                    RetrofitManager.getService(ISnsDataService::class.java)
                        .getBannerList(GetBannersRequestParams(2))
                        .onErrorReturn { BaseResponse<BannerResponseDada>().apply { code = -1 } },
                    { t1: BaseResponse<List<Any>>, t2: BaseResponse<BannerResponseDada> ->
                        // The banner list goes in front of the notes of the first page
                        if (t2.isSuccess) {
                            (t1.body as? MutableList<Any>)?.apply {
                                // Index 0 puts the banner list ahead of every note; a failed
                                // banner call, answered or not, leaves the notes unchanged, and
                                // nothing is added when the body is not mutable.
                                add(0, t2.body.bannerList as Any)
                            }
                        }
                        t1
                    },
                    true
                )
            } else {
                it
            }
        }

        call.bindLifecycleIfProvider(view).subscribe(LoadMoreObserver())
    }

    private fun fetchNotes(): Observable<BaseResponse<List<Any>>> {
        return RetrofitManager.getService(DiscoverApi::class.java)
            .getDiscoverList(PageInfo().apply {
                // Ten notes per page; pageNo follows the presenter page counter, which starts at
                // 1.
                pageSize = 10
                pageNo = page
            }).mapResponse { list: SnsNoteList? ->
            // The second note of the list is marked to be stretched
            list?.run {
                // A list with fewer than two notes is left unmarked.
                apiSnsNoteList?.getOrNull(1)?.run {
                    needStretch = true
                }
            }
            list?.apiSnsNoteList
        }
    }
}
