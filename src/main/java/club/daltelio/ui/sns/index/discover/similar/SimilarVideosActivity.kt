/*
 * Video variant of the similar-notes screen, a dark feed whose items snap so their top lines up
 * with the list's top. onPostInit restyles the title, attaches SimilarVideosSnapHelper and
 * detaches its internal scroll listener, adds the autoplay listener, then adds an overlay listener
 * that clears the foreground of the item at rest and restores it once scrolling starts. setData
 * replays that idle handling after each new page.
 */
package club.daltelio.ui.sns.index.discover.similar

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SnapHelper
import android.widget.FrameLayout
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.ext.setTextColorRes
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.utils.CrashLogger
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.player.PlayerLayoutHolder
import club.daltelio.ui.sns.index.VideoAutoPlayScrollListener
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.widget.CustomTitleLinearLayout

@EventId(eventCode = 52)
@Route(paths = ["/discover_similar_videos"])
class SimilarVideosActivity: SimilarNotesActivity() {

    /**
     * Overlay listener; it is lateinit, so onPostInit must run before setData uses it.
     */
    private lateinit var scrollListener: RecyclerView.OnScrollListener
    override fun createAdapter(): BaseItemAdapter<SnsNote> = SimilarVideoViewHolderCreator()
    override fun shouldUseStatusBarLayout(): Boolean = false

    override fun onPostInit() {
        super.onPostInit()
        setupTitleStyle()
        attachSnapHelper()
        recyclerView.addOnScrollListener(VideoAutoPlayScrollListener())
        setupScrollListener()

    }

    private fun attachSnapHelper() {
        val snapHelper = SimilarVideosSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        // Without the helper's own scroll listener it no longer snaps when a drag settles;
        // snapping happens only through its fling handling.
        removeSnapScrollListener(snapHelper)
    }

    private fun setupScrollListener() {
        scrollListener = object : RecyclerView.OnScrollListener() {
            private var lastHolder: RecyclerView.ViewHolder? = null
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // State 0 is RecyclerView.SCROLL_STATE_IDLE; any other state, dragging or
                // settling, puts the overlay back on the last item uncovered.
                when (newState) {
                    0 -> {
                        // Once scrolling stops, clear the overlay on the item that came to rest
                        var position = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                        // If no item is fully visible, as when one item is taller than the list,
                        // fall back to the first partly visible one; on an empty list no holder is
                        // found and nothing is cleared.
                        if (position == RecyclerView.NO_POSITION) {
                            position = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                        }
                        lastHolder = recyclerView.findViewHolderForAdapterPosition(position)
                        lastHolder?.run {
                            (itemView as? FrameLayout)?.foreground = null
                        }

                    }
                    else -> {
                        (lastHolder?.itemView as? FrameLayout)?.foreground = resources.getDrawable(R.drawable.fg_discover_video)
                    }
                }

            }
        }

        recyclerView.addOnScrollListener(scrollListener)
    }

    private fun setupTitleStyle() {
        recyclerView.setBackgroundColor(0xff121212.toInt())
        findViewById<CustomTitleLinearLayout>(R.id.ctl_title).containerLayout.setBackgroundResource(R.drawable.bg_video_title)
        findViewById<CustomTitleLinearLayout>(R.id.ctl_title).centerTextView.setTextColorRes(R.color.color_666666)
        findViewById<CustomTitleLinearLayout>(R.id.ctl_title).txtTitleLeft?.setTextColorRes(R.color.color_666666)

    }

    // Removes the snap helper's own scroll listener from the list via reflection
    private fun removeSnapScrollListener(snapHelper: PagerSnapHelper) {
        try {
            // Reads the support library's private field by name; if it is missing or renamed, the
            // exception is logged and the listener stays attached.
            var scrollListenerField = SnapHelper::class.java.getDeclaredField("mScrollListener")
            scrollListenerField.isAccessible = true

            val listener = scrollListenerField.get(snapHelper) as RecyclerView.OnScrollListener
            recyclerView.removeOnScrollListener(listener)
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
    }

    override fun setData(data: List<SnsNote>) {
        super.setData(data)
        // Posted so it runs after the new items are laid out and visible positions reflect them,
        // uncovering the first item without waiting for a scroll.
        recyclerView.post(object : Runnable {
            override fun run() {
                scrollListener.onScrollStateChanged(recyclerView, 0)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        PlayerLayoutHolder.clear()
    }


}
