package club.daltelio.ui.sns.charmlist

import android.content.Intent
import android.view.View

/**
 * Starts LastCharmListActivity using the context of the view given at construction.
 */
internal class LastCharmClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        view.context.startActivity(Intent(view.context, LastCharmListActivity::class.java))
    }
}
