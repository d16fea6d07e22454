/*
 * Shows a country picker screen. mResults is filled from CountryRepository, a CountryAdapter is
 * bound to list_country, and the adapter is given the list in onLateInit. When a row is tapped,
 * the code records a tracking event with the country code, closes the screen and posts the
 * country's name and code over EventBus as a StringArrayHolder. The title bar's back button closes
 * the screen, and a tap on the title goes to the SettingPresenter's onTap.
 */
package club.daltelio.ui.setting

import android.view.View
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.country.CountryCode
import club.daltelio.baselibrary.country.CountryRepository
import club.daltelio.baselibrary.BaseContract.Presenter as IPresenter
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.baselibrary.widget.recyclerview.SpaceItemDecoration
import club.daltelio.check.StringArrayHolder
import club.daltelio.ui.setting.adapter.CountryAdapter
import club.daltelio.ui.setting.contract.SettingContract
import club.daltelio.ui.setting.presenter.SettingPresenter
import club.daltelio.widget.CustomTitleLinearLayout
import kotlinx.android.synthetic.main.activitiy_selcountry.*
import org.greenrobot.eventbus.EventBus
import java.util.Hashtable

@Route(paths = ["/select_country"])
@EventId(eventCode = 18)
class SelCountryActivity : BaseMVPActivity<SettingContract.Presenter>(), SettingContract.View2 {
    /**
     * This stays null until onPostInit creates it.
     */
    private var adapter: CountryAdapter? = null
    /**
     * This is the same list the adapter shows, and click handling reads from it by position.
     */
    private var mResults = ArrayList<CountryCode>()

    override fun createPresenter(): SettingContract.Presenter = SettingPresenter(this)

    override fun readIntentExtras() {
        super.readIntentExtras()
        // It is filled once from filterCountries with a null argument.
        mResults.addAll(CountryRepository.getInstance().filterCountries(null))
    }

    override fun onInitViews() {
        super.onInitViews()
        list_country.setTag(R.id.module_id, 1)
    }

    override fun onPostInit() {
        super.onPostInit()
        // The back button only finishes the screen, while a tap on the title is passed on to the
        // presenter.
        ctl_title.setListener(object : CustomTitleLinearLayout.TitleClickListener() {
            override fun onBackClicked() {
                super.onBackClicked()
                finish()
            }

            override fun onTitleClicked() {
                super.onTitleClicked()
                (presenter as SettingContract.Presenter).onTap()
            }
        })

        adapter = CountryAdapter()
        adapter?.setOnItemViewClickListener(object : OnItemViewClickListener<CountryCode> {
            override fun onItemViewClick(t: CountryCode, view: View, position: Int) {
                // The handler reads mResults by position and ignores the t argument, so the
                // adapter's order must match mResults.
                val country = mResults[position]
                // The array holds [name, code]. The tracking parameter "b" carries the code, and
                // !! throws if the code is null.
                val countryState = arrayOf(country.name, country.code)
                val params = Hashtable<String, Any>()
                params["b"] = countryState[1]!!
                EventTracker.trackEvent(view, 1, this@SelCountryActivity, params)
                // finish() only asks Android to close the activity, so the EventBus post below
                // still runs in this handler.
                finish()
                EventBus.getDefault().post(StringArrayHolder(countryState))
            }
        })
        // One spacing value is 1dp converted to pixels, and the other values are zero.
        list_country.addItemDecoration(SpaceItemDecoration(0, 0, 0, DensityUtils.dp2px(this, 1)))
        list_country.adapter = adapter
    }

    override fun onLateInit() {
        super.onLateInit()
        // The data is set after the adapter was attached in onPostInit, and then
        // statistic.onRenderEnd is called.
        adapter?.setData(mResults)
        statistic.onRenderEnd()
    }

    override fun getLayoutId() = R.layout.activitiy_selcountry

    override fun onDestroy() {
        super.onDestroy()
        (presenter as SettingContract.Presenter).onAttach(this)
    }

    companion object
}
