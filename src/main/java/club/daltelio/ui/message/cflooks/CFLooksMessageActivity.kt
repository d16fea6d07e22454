/*
 * Shows a list of channel entries and opens the page behind a tapped entry. The presenter from
 * createPresenter is asked in onLateInit to load channels, and it answers through showChannels or
 * showEmptyView. Tapping an entry that has a url opens it for a result. Any result that comes back
 * runs onLateInit again, so the list reloads. The back button returns RESULT_OK and closes the
 * screen.
 */
package club.daltelio.ui.message.cflooks

import android.app.Activity
import android.content.Intent
import android.view.View
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.ui.message.cflooks.adapter.ChannelAdapter
import club.daltelio.ui.message.cflooks.contract.ChannelContract
import club.daltelio.ui.message.cflooks.presenter.ChannelPresenter
import club.daltelio.ui.message.index.decoration.ChannelItemDecoration
import club.daltelio.ui.message.index.model.ChannelModel
import club.daltelio.widget.CustomTitleLinearLayout
import kotlinx.android.synthetic.main.activity_cflooks_message.*

@EventId(eventCode = 48)
@Route(paths = ["/cflooks_message"])
class CFLooksMessageActivity : BaseMVPActivity<ChannelContract.Presenter>(), ChannelContract.View2 {

    // Set in onPostInit, so reading it before then throws UninitializedPropertyAccessException.
    private lateinit var mCfLooksMessageAdapter: ChannelAdapter

    override fun createPresenter(): ChannelContract.Presenter {
        return ChannelPresenter(this)
    }

    override fun onInitViews() {
        super.onInitViews()
    }

    override fun readIntentExtras() {
        super.readIntentExtras()
    }

    override fun onPostInit() {
        super.onPostInit()
        mCfLooksMessageAdapter = ChannelAdapter()
        // Converts 10 dp to pixels for this device's density and uses it to space the items.
        cflooks_message_recycler_view.addItemDecoration(ChannelItemDecoration(DensityUtils.dp2px(this, 10)))
        cflooks_message_recycler_view.adapter = mCfLooksMessageAdapter
        cflooks_message_ctl_title.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                // Reports RESULT_OK to whichever screen opened this one.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        mCfLooksMessageAdapter.setOnItemViewClickListener(object : OnItemViewClickListener<ChannelModel> {
            override fun onItemViewClick(o: ChannelModel?, item: View?, position: Int) {
                val url = o?.url
                // Entries whose url fails StringUtils.isNotEmpty are ignored, so tapping them does
                // nothing.
                if (StringUtils.isNotEmpty(url)) {
                    // Request code 100 is never checked in onActivityResult, so it does not affect
                    // what happens on return.
                    Router.openForResult(this@CFLooksMessageActivity, url, 100)
                }
            }
        })
    }

    // Both the first load and every reload from onActivityResult come through here.
    override fun onLateInit() {
        super.onLateInit()
        (presenter as ChannelContract.Presenter).loadChannels()
    }

    override fun showChannels(channelDetailList: List<ChannelModel>) {
        // Clearing before adding replaces the list, so a reload does not leave duplicate rows.
        mCfLooksMessageAdapter.clearData()
        mCfLooksMessageAdapter.addData(channelDetailList)
    }

    override fun showEmptyView() {
        mCfLooksMessageAdapter.setEmptyView(cflooks_message_group)
    }

    override fun onPageLoaded() {
        super.onPageLoaded()
        // Only the first call hides the bar; later calls find it already gone.
        if (cflooks_message_progressBar.visibility == View.VISIBLE) {
            cflooks_message_progressBar.visibility = View.GONE
        }
    }

    override fun onJsMessage(message: String) {
        super.onJsMessage(message)
        ToastUtils.showToast(message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result, whatever its requestCode or resultCode, so changes made on the
        // opened page show up when the user comes back.
        onLateInit()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cflooks_message
    }
}
