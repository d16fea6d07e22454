/*
 * Shows a tip text that slides down into place and hides itself two seconds later, with child
 * views looked up once and then kept in a map by id.
 */
package club.daltelio.ui.sns.index.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import club.daltelio.R
import club.daltelio.baselibrary.utils.TaskRunner

import java.util.concurrent.TimeUnit

class SnsPostsUpdateTipView : FrameLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_sns_posts_update_tip, this)
    }

    fun showUpdateTip() {
        (findCachedView(R.id.post_update_tip) as TextView).visibility = View.VISIBLE

        (findCachedView(R.id.post_update_tip) as TextView).translationY = -100f
        (findCachedView(R.id.post_update_tip) as TextView).animate()
                .setDuration(300)
                .translationY(0f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        // The 2000 ms delay counts from this call, so it includes the 300 ms slide from -100 px; a
        // second call before it runs schedules another hide.
        TaskRunner.runNowOrPostDelayed(
                object : Runnable {
                    override fun run() {
                        (findCachedView(R.id.post_update_tip) as TextView).visibility = View.GONE
                    }
                }, 2000, TimeUnit.MILLISECONDS
        )
    }


    private var viewCache: HashMap<Int, View>? = null

    /**
     * Builds the map on first use; once an id has been found, later calls are answered from the
     * map without another findViewById.
     */
    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }
}
