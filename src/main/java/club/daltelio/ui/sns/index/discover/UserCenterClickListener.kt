/*
 * Opens the user center for the clicked view's tag when it holds a Long; otherwise the click does
 * nothing.
 */
package club.daltelio.ui.sns.index.discover

import android.view.View

import club.daltelio.ui.sns.profile.SnsUserCenterActivity

object UserCenterClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        (view.tag as? Long)?.let {
            SnsUserCenterActivity.start(view.context, it)
        }
    }
}
