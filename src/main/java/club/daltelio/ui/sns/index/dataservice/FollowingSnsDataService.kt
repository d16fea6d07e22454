/*
 * Supplies the following-feed page request and its cache key to BaseSnsDataService, both built
 * from the view's current page.
 */
package club.daltelio.ui.sns.index.dataservice

import android.support.v4.util.ArrayMap
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.ui.sns.index.model.SnsResponseData
import club.daltelio.ui.sns.index.view.SnsIndexView
import io.reactivex.Observable

class FollowingSnsDataService(mSnsView: SnsIndexView) : BaseSnsDataService(mSnsView) {

    private val mSnsView = mSnsView

    override fun fetchSnsData(): Observable<BaseResponse<SnsResponseData>> {
        val map = ArrayMap<String, Any?>()
        map["pageNo"] = mSnsView.currentPage.toString()
        // pageSize takes its value from mSnsView.position.
        map["pageSize"] = mSnsView.position.toString()
        return RetrofitManager.getDefaultRetrofit().create(ISnsDataService::class.java).getFollowingSnsListData(map)
    }

    /**
     * The key joins the endpoint path, the page number and the referral uid with no separator,
     * e.g. page 2 and uid 7 give ...getFollowingNoteList.do27.
     */
    override fun getCacheKey() = "${"club-sns/sns/note/getFollowingNoteList.do"}${mSnsView.currentPage}${CookieHelper.getReferralUid()}"

}
