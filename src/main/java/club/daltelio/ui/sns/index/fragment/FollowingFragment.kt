/*
 * Supplies the followed-users feed to the shared social list screen, with a reused data service
 * and an empty-state view. The empty view's button follows login state: logged-in users reload the
 * list, and others go to the login page, with a reload only after a successful login.
 */
package club.daltelio.ui.sns.index.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.login.LoginSession
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.system.LoginRouter
import club.daltelio.ui.sns.index.dataservice.BaseSnsDataService
import club.daltelio.ui.sns.index.dataservice.FollowingSnsDataService
import club.daltelio.ui.sns.list.fragment.SnsListFragment
import kotlinx.android.synthetic.main.fragment_sns_list.*

class FollowingFragment : SnsListFragment(){

    private var dataService: BaseSnsDataService? = null
    private var emptyView: View? = null

    // Creates the data service on first call and returns the same instance afterwards.
    override fun getDataService(): BaseSnsDataService {
        if (dataService == null) {
            dataService = FollowingSnsDataService(this)
        }
        return dataService!!
    }

    override fun getEmptyView(): View {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(attachedContext).inflate(R.layout.sns_following_empty_tip, refresh_recycler_view, false)
        }

        // The label and click handler are set again on every call, so they match the login state
        // when the empty view is requested, not when it was first inflated.
        emptyView?.findViewById<TextView>(R.id.sns_btn)?.apply {
            text = if (LoginSession.isLoggedIn) activity?.getString(R.string.go_to_explore)
                    else activity?.getString(R.string.login_title)
            setOnClickListener {
                if (LoginSession.isLoggedIn) {
                    resetAndReload()
                } else {
                    LoginRouter.openLoginPage(attachedContext, DeepLinks.loginUrl()) {
                        if (it) {
                            resetAndReload()
                        }
                    }
                }
            }
        }

        return emptyView!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
