/*
 * A ResponseObserver that is also a LoadingView and hides the page's loading state once a response
 * or error is handled. Nothing here calls showLoading.
 */
package club.daltelio.baselibrary.rx

import club.daltelio.baselibrary.view.TracedPage

abstract class LoadingResponseObserver<T : Any>(override var baseView: TracedPage?) : ResponseObserver<T>(), LoadingView {

    open fun showLoading() {
        LoadingView.LoadingViewHelper.showLoadingViewOnMainThread(this)
    }

    override fun onFinish() {
        LoadingView.LoadingViewHelper.hideLoadingView(this)
    }
}
