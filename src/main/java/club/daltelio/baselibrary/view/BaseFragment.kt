/*
 * Gives subclasses a common fragment skeleton. It inflates getLayoutId() and keeps the attach-time
 * context. Once the activity exists, it runs the initPresenter, initListeners and initViews hooks.
 * Found views are cached by id until onDestroyView clears the map, and the TracedPage members
 * return neutral defaults.
 */
package club.daltelio.baselibrary.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.statistic.PageLoadListener
import club.daltelio.baselibrary.widget.BaseWebView

/**
 * Base fragment
 */
abstract class BaseFragment : RxDialogFragment(), TracedPage {
    /**
     * Set in onAttach. Because the property is lateinit, calling getContext() before then throws.
     */
    private lateinit var aContext: Context

    private var cachedViews:HashMap<Int, View?>? = null

    /**
     * No trace info here; a subclass that builds one returns it.
     */
    override fun getTraceInfo(): TraceInfo? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        aContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter is built first so that listener and view setup can already use it, which
        // BaseMvpFragment relies on.
        initPresenter()
        initListeners()
        initViews()
    }

    override fun isShown(): Boolean = isAdded && !isHidden

    override fun getContext(): Context {
        return aContext
    }

    // No statistic listener is available here; accessing it throws
    override fun getStatistic(): PageLoadListener = null!!

    override fun getViewById(id: Int): View? {
        if (cachedViews == null) cachedViews = HashMap<Int, View?>()
        // getOrPut treats a stored null as missing. An id that isn't in the view is searched again
        // on every call, while a found view is served from the map.
        return cachedViews?.getOrPut(id, {
            view?.findViewById(id)
        })
    }

    /**
     * The fragment's view; throws when called before onCreateView or after onDestroyView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    open fun initPresenter() {}

    open fun initViews() {}

    open fun initListeners() {}

    override fun onJsMessage(message: String) {}

    override fun clearViewCache() {
        cachedViews?.clear()
    }

    override fun onReload() {}

    override fun onPageLoaded() {}

    override fun getPageUrl(): String? = null

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun getPageId(): Int = 0

    private val pageName: String
        get() = ""

    override fun getWebView(): BaseWebView? = null

    open fun onRefresh() {}
}
