/*
 * Pairs a paged fragment view with its presenter for system notifications. NotificationsPresenter
 * reads the view's paging fields and uses showEmptyView only on page 1.
 */
package club.daltelio.ui.message.cflooks.contract

import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.view.FragmentMvpView
import club.daltelio.ui.message.cflooks.model.SnsMessageNotificationsModel

class NotificationsContract {

    interface View2 : FragmentMvpView<Presenter> {

        /**
         * NotificationsPresenter sends this unchanged as the pageNo request parameter and never
         * advances it itself.
         */
        val pageNo: Int

        val pageSize: Int

        fun showEmptyView()

        fun finishLoadMore()

        fun showNotifications(notifications: List<SnsMessageNotificationsModel>)
    }

    interface Presenter : BaseContract.Presenter<View2> {

        fun loadNotifications()
    }
}
