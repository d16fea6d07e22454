package club.daltelio.baselibrary

import android.content.Context
import com.scwang.smartrefresh.layout.do_.else_
import com.scwang.smartrefresh.layout.do_.if__2
import com.scwang.smartrefresh.layout.do_.try_
import com.scwang.smartrefresh.layout.footer.BallPulseFooter

object FooterFactory : if__2 {

    /**
     * Every refresh layout without its own footer gets this ball pulse footer, with all three
     * colors set to the same grey.
     */
    override fun do__5(context: Context, layout: else_): try_ {
        // ARGB value with full alpha; toInt() turns it into the signed Int that Android color APIs
        // take.
        val color = 0xff666666.toInt()
        return BallPulseFooter(context)
                .if__6(color)
                .do__14(color)
                .for__3(color)
    }
}
