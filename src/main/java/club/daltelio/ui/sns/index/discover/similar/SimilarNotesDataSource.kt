/*
 * Loads pages of notes similar to the given note: each requestPage reuses one params object,
 * setting page size 10 and the current page, calls the discover API, ties the call to the view
 * through the lifecycle extension, maps the response to a note list and feeds it to
 * LoadMoreObserver.
 */
package club.daltelio.ui.sns.index.discover.similar

import club.daltelio.baselibrary.ext.lifecycle as bindLifecycleIfProvider
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.pattern.loadmore.BaseLoadMorePresenter
import club.daltelio.ui.sns.index.discover.DiscoverApi
import club.daltelio.ui.sns.index.model.SnsNote

class SimilarNotesDataSource(
    private val originalNoteId: Long,
    view: SimilarNotesView.SimilarNotesDataView
): BaseLoadMorePresenter<SnsNote>(view) {

    private val params = SimilarNotesParams(originalNoteId)


    override fun requestPage() {
        params.pageSize = 10
        params.pageNo = page

        val observable = RetrofitManager.getService(DiscoverApi::class.java)
            .getSimilarSnsNoteList(params)

        observable.bindLifecycleIfProvider(view).mapResponse(SimilarNotesListMapper)
            .subscribe(LoadMoreObserver())
    }


}
