/*
 * Shows the message-center channel list and opens a channel's page when it is tapped. On late init
 * it checks the login session: if logged in it asks the presenter to load channels, otherwise it
 * shows a toast and opens the login deep link. The presenter answers through showChannels, which
 * replaces the adapter's rows, or through showError, which leads to the same login prompt. Channel
 * pages are opened for result, and a RESULT_OK return reloads the list.
 */
package club.daltelio.ui.message.index

import android.content.Intent
import android.view.View
import club.daltelio.R
import club.daltelio.baselibrary.login.LoginSession
import club.daltelio.baselibrary.route.DeepLinks
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.ui.message.index.adapter.ChannelAdapter
import club.daltelio.ui.message.index.decoration.ChannelItemDecoration
import club.daltelio.ui.message.index.model.ChannelModel
import club.daltelio.ui.message.index.presenter.MessagePresenterImpl
import club.daltelio.widget.CustomTitleLinearLayout
import kotlinx.android.synthetic.main.activity_message.*
import java.util.Hashtable

class MessageActivity : BaseMVPActivity<ChannelListContract.ChannelListPresenter>(), ChannelListContract.ChannelListView {

    /**
     * Created in onPostInit; showChannels and the click handler need that to have run first, or
     * lateinit access throws.
     */
    private lateinit var mMessageAdapter: ChannelAdapter

    companion object {
        /**
         * Passed to Router.openForResult for channel pages so that onActivityResult can recognise
         * their results; only this class can change it.
         */
        var requestCode: Int = 1000
            private set
    }

    override fun getLayoutId() = R.layout.activity_message

    override fun createPresenter(): ChannelListContract.ChannelListPresenter {
        return MessagePresenterImpl(this)
    }

    override fun onInitViews() {
        super.onInitViews()
        message_recycler_view.setTag(R.id.module_id, 1)
    }

    override fun readIntentExtras() {
        super.readIntentExtras()
    }

    override fun onPostInit() {
        super.onPostInit()
        message_ctl_title.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                finish()
            }
        })
        mMessageAdapter = ChannelAdapter(context)
        message_recycler_view.adapter = mMessageAdapter
        // The spacing between items is 10dp, converted to pixels for the current screen density.
        message_recycler_view.addItemDecoration(ChannelItemDecoration(DensityUtils.dp2px(context, 10)))
        mMessageAdapter.setItemClickListener(object : OnItemViewClickListener<ChannelModel> {
            override fun onItemViewClick(item: ChannelModel?, view: View?, position: Int) {
                // The adapter hands a nullable item, which is forced non-null here.
                onChannelClick(item!!, view, position)
            }
        })
    }

    override fun onLateInit() {
        super.onLateInit()

        if (LoginSession.isLoggedIn) {
            fetchMessages()
        } else {
            showLoginPrompt(resources.getString(R.string.error_not_login))
        }
    }

    private fun fetchMessages() {
        presenter.loadChannels()
    }

    /**
     * Shared by the not-logged-in path and by presenter errors, so both show the message and then
     * send the user to login.
     */
    private fun showLoginPrompt(message: String) {
        ToastUtils.showToast(message)
        Router.open(context, DeepLinks.loginUrl())
    }

    override fun onJsMessage(message: String) {
        ToastUtils.showToast(message)
    }

    override fun showChannels(channelList: List<ChannelModel>?) {
        // The adapter is cleared before the new list is set, so only the latest result is shown.
        mMessageAdapter.clearData()
        mMessageAdapter.setData(channelList)
    }

    override fun showError(message: String?) {
        showLoginPrompt(message!!)
    }

    private fun onChannelClick(model: ChannelModel, view: View?, position: Int) {
        // Records a tracking event whose "jump" value is the channel title, before any navigation
        // happens.
        EventTracker.trackEvent(
                message_recycler_view,
                1,
                this,
                Hashtable<String, Any>().apply {
                    put("jump", model.title!!);
                })
        // A channel with a non-empty url opens that url; otherwise a message-list deep link is
        // built from the title, which is passed as both arguments.
        if (StringUtils.isNotEmpty(model.url)) {
            Router.openForResult(this, model.url, requestCode)
        } else {
            Router.openForResult(this, DeepLinks.messageListUrl(model.title, model.title), requestCode)
        }
    }

    override fun onPageLoaded() {
        super.onPageLoaded()

        // The progress bar is hidden the first time the page reports it has loaded.
        if (message_progressBar.visibility == View.VISIBLE) {
            message_progressBar.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK results are handled. For request 1900 the list reloads if the user is now
        // logged in, otherwise the screen closes; a return from a channel page always reloads.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1900) {

                if (LoginSession.isLoggedIn) {
                    fetchMessages()
                } else {
                    finish()
                }
            } else if (requestCode == MessageActivity.requestCode) {
                fetchMessages()
            }
        }
    }
}
