/*
 * Binds the add-photo cell. It shows a counter derived from the limit and total. On click it logs
 * event type 4 for the hosting page and opens the album through the router, passing the limit.
 */
package club.daltelio.ui.sns.publish.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.view.TracedPage

class UploadPhotoViewHolder(itemView: View, var baseView: TracedPage) : RecyclerView.ViewHolder(itemView) {

    fun bind(limit: Int, total: Int) {
        itemView.run {
            // The counter shows total minus limit over total; with limit 3 and total 9 it reads
            // 6/9.
            findViewById<TextView>(R.id.limit_num).text = "${total - limit}/$total"
            setOnClickListener {
                EventTracker.trackEvent(it, 4, baseView)
                Router.open(context, DeepLinks.albumUrl(limit))
            }
        }
    }
}
