/*
 * Shows a picker for either a state or a city, with a sticky-header list, a side letter index and
 * a search box; pageName decides which of the two it shows. Startup runs in two steps: onPostInit
 * wires the views and listeners, then onLateInit asks the presenter to load states for countryId.
 * onStateLoaded fills stateModel and cityAdapter. From then on cityAdapter.itemList is the shared
 * source for both search and the letter index. Picking a name through onItemSelected looks up its
 * record in stateModel, posts it as a CityInfoHolder on the default EventBus and closes the
 * screen.
 */
package club.daltelio.ui.selectcity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.BaseContract.Presenter as IPresenter
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.selectcity.adapter.CityAdapter
import club.daltelio.ui.selectcity.adapter.StickyCityAdapter
import club.daltelio.ui.selectcity.holder.CityInfoHolder
import club.daltelio.ui.selectcity.model.StateModel
import club.daltelio.ui.selectcity.model.StateResponse
import club.daltelio.widget.CustomTitleLinearLayout
import com.blankj.utilcode.util.KeyboardUtils
import com.google.gson.JsonObject
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import org.greenrobot.eventbus.EventBus

/**
 * Both route paths open this one activity; the mode it shows follows pageName alone, as
 * isStateSelection checks.
 */
@Route(paths = arrayOf("/select_state","/select_city"))
class SelectCityActivity : BaseMVPActivity<SelectCityContract.Presenter>(), SelectCityContract.View2 {
    override fun createPresenter(): SelectCityContract.Presenter {
        return newPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_city
    }

    fun newPresenter(): SelectCityContract.Presenter {
        return SelectCityPresenter(this)
    }

    override fun getPageName(): String {
        return pageName
    }

    /**
     * Defaults hold when the router binder finds no matching bundle key or its cast fails;
     * pageName equal to "select_state" picks state mode, and any other value picks city mode.
     */
    @JvmField
    var pageName = "select_state"
    @JvmField
    var countryId = 2
    /**
     * Zero or less means city mode lists every city in the country. A positive id limits the list
     * to that state's cities and is also used to resolve the picked city.
     */
    @JvmField
    var stateId = 0
    /**
     * stateName and cityName are passed to cityAdapter.setItems alongside the list, in state and
     * city mode respectively.
     */
    @JvmField
    var stateName = ""
    @JvmField
    var cityName = ""

    /**
     * Filled in onStateLoaded; search, the indexer and item selection all read from it afterwards.
     */
    private val stateModel = StateModel()

    /**
     * cityAdapter holds the full list, and its itemList feeds search and the indexer;
     * searchAdapter only shows the filtered results.
     */
    private val cityAdapter = StickyCityAdapter(this)
    private val searchAdapter = CityAdapter(this)

    /**
     * Last letter the indexer scrolled to, so holding a finger on one letter does not rescroll or
     * retoast; it is reset to "" when the touch ends, so the same letter works again on the next
     * touch.
     */
    private var lastIndexerLetter : String? = null

    override fun onPostInit() {
        super.onPostInit()

        findViewById<RecyclerView>(R.id.indexer_recycler_view).adapter = cityAdapter
        // The sticky headers come from cityAdapter, the same adapter that fills this list.
        val dec = StickyRecyclerHeadersDecoration(cityAdapter)
        findViewById<RecyclerView>(R.id.indexer_recycler_view).addItemDecoration(dec)

        findViewById<RecyclerView>(R.id.indexer_recycler_view).layoutManager =  LinearLayoutManager(this, LinearLayout.VERTICAL, false)

        findViewById<RecyclerView>(R.id.search_recycler_view).adapter = searchAdapter
        findViewById<RecyclerView>(R.id.search_recycler_view).layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)

        // Title and search hint both switch on isStateSelection, so pageName must already be bound
        // when onPostInit runs.
        findViewById<CustomTitleLinearLayout>(R.id.header).setTitleCenter(getString(if (isStateSelection()) { R.string.select_state } else { R.string.select_city }))

        findViewById<EditText>(R.id.search).setHint(if (isStateSelection()) { R.string.search_for_state } else { R.string.search_for_city })

        applyStatusBarStyle()
    }

    private fun applyStatusBarStyle() {
        findViewById<CustomTitleLinearLayout>(R.id.header).setListener(object :CustomTitleLinearLayout.TitleClickListener(){
            override fun onBackClicked() {
                finish()
            }
        })

        // Cancel hides the keyboard and every search overlay but leaves the typed text, so results
        // reappear only after the text changes again.
        findViewById<TextView>(R.id.cancel).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.search))
                findViewById<EditText>(R.id.search).clearFocus()

                findViewById<TextView>(R.id.cancel).visibility = View.GONE
                findViewById<RecyclerView>(R.id.search_recycler_view).visibility = View.GONE
                findViewById<View>(R.id.mask).visibility = View.GONE
                findViewById<FrameLayout>(R.id.no_result).visibility = View.GONE
                findViewById<ImageView>(R.id.clear_search).visibility = View.GONE
            }
        })

        // Gaining focus shows cancel and the mask; losing it hides only cancel, leaving the mask
        // and any results as they were.
        findViewById<EditText>(R.id.search).onFocusChangeListener = object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
                    findViewById<View>(R.id.mask).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.cancel).visibility = View.GONE
                }
            }
        }

        findViewById<ImageView>(R.id.clear_search).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.search).setText("")
            }
        })

        // Search runs on every edit over cityAdapter.itemList. An empty box shows the bare mask; a
        // non-empty one shows either the results or the no-result view, never both.
        findViewById<EditText>(R.id.search).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                val keyword = s.toString()
                if (TextUtils.isEmpty(keyword)) {
                    findViewById<View>(R.id.mask).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.search_recycler_view).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.no_result).visibility = View.GONE
                    findViewById<ImageView>(R.id.clear_search).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.clear_search).visibility = View.VISIBLE
                    val results = stateModel.getSearchResult(cityAdapter.itemList, keyword)
                    if (results.size > 0) {
                        findViewById<RecyclerView>(R.id.search_recycler_view).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.no_result).visibility = View.GONE
                        searchAdapter.setItems(results)
                    } else {
                        findViewById<RecyclerView>(R.id.search_recycler_view).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.no_result).visibility = View.VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<EditText>(R.id.search).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.search).requestFocus()
            }
        })

        // Returning true consumes ACTION_DOWN, which lets the following MOVE events reach this
        // listener, so dragging along the index keeps scrolling.
        findViewById<TextView>(R.id.indexer).setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        handleIndexerTouch(event)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        handleIndexerTouch(event)
                    }
                    MotionEvent.ACTION_UP -> {
                        lastIndexerLetter = ""
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        lastIndexerLetter = ""
                    }
                }
                return true
            }
        })
    }

    // Maps the touch position on the side index to a letter and scrolls the list to it.
    private fun handleIndexerTouch(event: MotionEvent?) {
        val indexer = findViewById<TextView>(R.id.indexer)
        var lines = indexer.text
        // Newlines are stripped so that each remaining character is one letter slot, spread evenly
        // over the view's height.
        var clean = Regex("\n").replace(lines, "")
        val height = indexer.height
        if (clean.length > 0) {
            // Integer slot height: a 260-pixel view with 26 letters gives 10, so a touch at y = 35
            // picks index 3, the fourth letter.
            val perLetterPadding = height / clean.length
            val index = (event!!.y / perLetterPadding).toInt()
            // Touches above or below the letters give an empty target, which the check below
            // ignores.
            var targetLetter : String = if (index < clean.length && index >= 0) {  clean[index].toString() } else { "" }
            // "#" is never jumped to, and lastIndexerLetter is left unchanged for it.
            if ("#" == targetLetter) {
                return
            }
            if (!TextUtils.isEmpty(targetLetter) && lastIndexerLetter != targetLetter) {
                // getIndexerPosition gives the adapter position for the letter; an offset of 0
                // puts that row at the top of the list.
                var pos = stateModel.getIndexerPosition(cityAdapter.itemList, targetLetter)

                (findViewById<RecyclerView>(R.id.indexer_recycler_view).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(pos, 0)

                lastIndexerLetter = targetLetter
                ToastUtils.showToast(targetLetter)
            }
        }
    }

    /**
     * Asks the presenter for the states of countryId; the lists and the indexer are filled once
     * onStateLoaded receives them.
     */
    override fun onLateInit() {
        super.onLateInit()
        presenter.loadState(countryId)
    }

    /**
     * In state mode the list is all states. In city mode it is every city when stateId <= 0,
     * otherwise only that state's cities. The indexer text is then rebuilt from whichever list the
     * adapter now holds.
     */
    override fun onStateLoaded(stateResponse: StateResponse) {
        stateModel.setData(stateResponse)
        if (isStateSelection()) {
            cityAdapter.setItems(stateModel.getStateList(), stateName)
        } else {
            if (stateId <= 0) {
                cityAdapter.setItems(stateModel.getAllCityList(), cityName)
            } else {
                cityAdapter.setItems(stateModel.getCityListWithState(stateId), cityName)
            }
        }

        findViewById<TextView>(R.id.indexer).text = stateModel.getIndexerList(cityAdapter.itemList)
    }

    private fun isStateSelection() : Boolean {
        return "select_state" == pageName
    }

    /**
     * item is the displayed name, and in city mode it is resolved together with stateId. The
     * lookup result may be null, and it is still posted before the screen closes.
     */
    override fun onItemSelected(item: String) {
        var result : JsonObject? = if (isStateSelection()) {
            stateModel.getStateByName(item)
        } else {
            stateModel.getCifyByNameAndStateId(stateId, item)
        }

        EventBus.getDefault().post(CityInfoHolder(result))

        finish()
    }
}
