/*
 * Opens the charm rules web page, using the context of the view given at construction rather than
 * the clicked view.
 */
package club.daltelio.ui.sns.charmlist

import android.view.View
import club.daltelio.ui.web.CommonWebPageActivity

internal class RuleClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        CommonWebPageActivity.launcher.start(view.context, "https://app.shop.example" +
                "/act/Charmrule.html")
    }
}
