/*
 * Supplies the popular feed to the shared social list screen and puts banners at its top. Banner
 * loading starts in initListeners before the base listeners are set up. When banners arrive, they
 * are inserted ahead of existing items, or set directly if the list is still empty.
 */
package club.daltelio.ui.sns.index.fragment

import android.view.LayoutInflater
import android.view.View
import club.daltelio.R
import club.daltelio.ui.sns.index.dataservice.BaseSnsDataService
import club.daltelio.ui.sns.index.dataservice.PopularSnsDataService
import club.daltelio.ui.sns.index.model.ApiBanner
import club.daltelio.ui.sns.list.fragment.SnsListFragment
import kotlinx.android.synthetic.main.fragment_sns_list.*

class LikedFragment : SnsListFragment() {

    private var dataService: BaseSnsDataService? = null
    private var emptyView: View? = null

    override fun initListeners() {
        getDataService().loadBanners()
        super.initListeners()
    }

    override fun getDataService(): BaseSnsDataService {
        if (dataService == null) {
            dataService = PopularSnsDataService(this)
        }
        return dataService!!
    }

    override fun getEmptyView(): View {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(attachedContext).inflate(R.layout.sns_liked_empty_tip, refresh_recycler_view, false)
        }

        return emptyView!!
    }

    override fun showBanners(banners: MutableList<ApiBanner>?) {
        super.showBanners(banners)
        // A null or empty banner list stops here, after the base class has already handled it.
        if (banners == null || banners.size <= 0) {
            return
        }
        // If items are already shown, the banners go in at position 0 and the list scrolls up so
        // they are visible.
        if (getAdapter().items.size > 0) {
            getAdapter().insertBanners(banners!!, 0)
            refresh_recycler_view?.scrollToPosition(0)
        } else {
            getAdapter().setBanners(banners)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
