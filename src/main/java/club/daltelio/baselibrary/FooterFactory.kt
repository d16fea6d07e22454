/*
 * Supplies SmartRefreshLayout's default footer, a BallPulseFooter drawn in one color for all its
 * states, registered globally from BaseApplication.
 */
package club.daltelio.baselibrary

import android.content.Context
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.footer.BallPulseFooter

object FooterFactory : DefaultRefreshFooterCreator {

    override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
        // An opaque ARGB Long literal, and toInt wraps it into the signed Int color form.
        val color = 0xff666666.toInt()
        return BallPulseFooter(context)
                .setAnimatingColor(color)
                .setNormalColor(color)
                .setIndicatorColor(color)
    }
}
