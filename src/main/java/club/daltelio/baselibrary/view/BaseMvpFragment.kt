/*
 * Adds a presenter to BaseFragment. The initPresenter hook builds it with createPresenter(),
 * getPresenter() exposes it, and onDestroy detaches it. The class also keeps its own id-to-view
 * cache.
 */
package club.daltelio.baselibrary.view

import android.view.View
import club.daltelio.baselibrary.presenter.Presenter

abstract class BaseMvpFragment<P : Presenter<*>> : BaseFragment(), MvpView<P> {


    override fun initPresenter() {
        super.initPresenter()
        aPresenter = createPresenter()
    }

    lateinit var aPresenter: P
    override fun getPresenter(): P {
        return aPresenter
    }

    override fun onDestroy() {
        super.onDestroy()
        // aPresenter is only set in onActivityCreated. A fragment destroyed before then skips
        // onDetach instead of throwing on the unset lateinit.
        if(::aPresenter.isInitialized)   getPresenter().onDetach()
    }

    private var views:HashMap<Int, View?>? = null

    override fun getViewById(id: Int): View? {
        if (views == null) views = HashMap<Int, View?>()
        return views?.getOrPut(id, {
            view?.findViewById(id)
        })
    }

    override fun clearViewCache() {
        views?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
