/*
 * Declares the operations the publish screen exposes: progress and empty states, selection state
 * updates, list refresh, and status-bar styling and offset.
 */
package club.daltelio.ui.sns.publish.view

import club.daltelio.baselibrary.view.TracedPage

interface PublishView : TracedPage {
    fun showProgress()
    fun hideProgress()
    fun showEmpty()
    fun updateSelectState(selected: Boolean, toBeFull: Boolean)
    fun refreshList()
    fun applyStatusBarStyle(): List<Int>
    fun setContentWithStatusBar(statusBarHeight: Int)
}
