package club.daltelio.ui.sns.index.discover.similar

import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Pager-style snapping that aligns items by their top edge instead of centring them.
 */
class SimilarVideosSnapHelper: PagerSnapHelper() {
    // Snaps the target item to the top edge of the list
    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        // dx is always 0; dy is the target's top offset, so a view at top=120 scrolls 120px up to
        // sit flush with the top.
        return intArrayOf(0, targetView.top)
    }
}
