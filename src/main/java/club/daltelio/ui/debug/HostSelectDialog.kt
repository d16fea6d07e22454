/*
 * Builds a debug dialog that lists a fixed set of server hosts and reports the user's pick through
 * HostSelectCallback. show() creates the dialog, wires up the custom-host row and the list
 * adapter, and fills the list, but it does not display anything. showHostDialog() then shows it,
 * so callers chain show(...).showHostDialog(activity). dismissHostDialog() closes the dialog and
 * drops it, and after that showHostDialog() does nothing until show() runs again. Both the custom
 * row and a host row dismiss the dialog after calling back.
 */
package club.daltelio.ui.debug

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import club.daltelio.R
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.widget.BaseDialog
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.baselibrary.widget.recyclerview.SpaceItemDecoration
import club.daltelio.ui.debug.adapter.HostListAdapter
import club.daltelio.ui.debug.model.HostModel

class HostSelectDialog {

    /**
     * Null before show() runs and after dismissHostDialog() runs while the activity is shown; the
     * show and dismiss methods treat null as nothing to do.
     */
    private var dialog: BaseDialog? = null
    private var adapter: HostListAdapter? = null

    /**
     * Each call builds a fresh dialog and adapter, replacing any earlier ones held in the fields,
     * and returns this for chaining.
     */
    fun show(activity: BaseActivity, callback: HostSelectCallback): HostSelectDialog {
        dialog = BaseDialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.dialog_debug_select_host)
        val window = dialog?.window
        // Integer division: a 1921-pixel-high screen gives a height of 960.
        val params = window?.attributes
        // Dialog takes half of the screen height
        params?.height = ScreenUtils.getScreenHeight() / 2
        // The custom-host row calls back through onSelectDefine() without passing any host string.
        dialog?.findViewById<RelativeLayout>(R.id.select_host_define)?.setOnClickListener {
            callback.onSelectDefine()
            dialog?.dismiss()
        }
        // Passes 1 dp, converted to pixels for this activity, as the last of four
        // SpaceItemDecoration values; the other three are zero.
        dialog?.findViewById<RecyclerView>(R.id.select_host_txt_recyclerview)?.addItemDecoration(SpaceItemDecoration(0, 0, 0, DensityUtils.dp2px(activity, 1)))
        adapter = HostListAdapter()
        dialog?.findViewById<RecyclerView>(R.id.select_host_txt_recyclerview)?.adapter = adapter
        // The adapter listener is typed on Any?, so each clicked model is cast to HostModel?
        // before use.
        adapter?.setOnItemViewClickListener(object : OnItemViewClickListener<Any?> {
            override fun onItemViewClick(model: Any?, view: View, position: Int) {
                onHostClicked(model as HostModel?, view, position)
            }

            private fun onHostClicked(model: HostModel?, view: View, position: Int) {
                // A null model or a null host throws NullPointerException here, so neither the
                // callback nor the dismiss runs.
                callback.onHostSelected(model?.host ?: throw NullPointerException())
                dialog?.dismiss()
            }
        })
        // Fills the adapter only after the click listener is attached; the list is the same on
        // every call.
        refreshHosts()
        return this
    }

    /**
     * Empties the adapter, then hands it the list from buildHosts().
     */
    private fun refreshHosts() {
        adapter?.clearData()
        adapter?.setData(buildHosts())
    }

    /**
     * Returns thirteen HostModel entries in the order written, each with a display name and a host
     * string ending in a slash. The list is rebuilt on every call.
     */
    private fun buildHosts(): List<HostModel> {
        val models = ArrayList<HostModel>()
        // One variable is reused, but each entry gets a new HostModel before its fields are set,
        // so earlier list items are not overwritten.
        var model = HostModel()
        model.name = "online"
        model.host = "app.shop.example/"
        models.add(model)
        model = HostModel()
        model.name = "pre"
        model.host = "pre.shop.example/"
        models.add(model)
        model = HostModel()
        model.name = ".app-test"
        model.host = ".app-test.shop.example/"
        models.add(model)
        model = HostModel()
        model.name = ".app-pre"
        model.host = ".app-pre.shop.example/"
        models.add(model)
        model = HostModel()
        model.name = "release.app-pre"
        model.host = "release.app-pre.shop.example/"
        models.add(model)
        model = HostModel()
        model.name = "master.app-pre"
        model.host = "master.app-pre.shop.example/"
        models.add(model)
        model = HostModel()
        model.name = "release.app-test"
        model.host = "release.app-test.shop.example/"
        models.add(model)
        model = HostModel()
        model.name = "master.app-test"
        model.host = "master.app-test.shop.example/"
        models.add(model)
        model = HostModel()
        model.name = "pre2"
        model.host = "pre2.shop.example/"
        models.add(model)
        model = HostModel()
        model.name = "pre3"
        model.host = "pre3.shop.example/"
        models.add(model)
        model = HostModel()
        model.name = "test-app"
        model.host = "test-app.shop.example/"
        models.add(model)
        model = HostModel()
        model.name = "test"
        model.host = "test.shop.example/"
        models.add(model)
        model = HostModel()
        model.name = "test03"
        model.host = "test03.shop.example/"
        models.add(model)
        return models
    }

    /**
     * Shows the dialog made by show(). Does nothing if show() was never called, if
     * dismissHostDialog() dropped the dialog, or if the activity is not shown.
     */
    fun showHostDialog(activity: BaseActivity) {
        if (dialog == null || !activity.isShown)
            return
        dialog?.show()
    }

    /**
     * When the activity is not shown, this returns early and keeps the dialog, so a later call can
     * still close it.
     */
    fun dismissHostDialog(activity: BaseActivity) {
        if (dialog == null || !activity.isShown)
            return
        if (dialog?.isShowing == true)
            dialog?.dismiss()
        // Cleared even when the dialog was already hidden, so showHostDialog() cannot reopen it.
        dialog = null
    }

    /**
     * onHostSelected receives the host string of the tapped row; onSelectDefine runs when the
     * custom row is tapped.
     */
    interface HostSelectCallback {
        fun onHostSelected(host: String)
        fun onSelectDefine()
    }
}
