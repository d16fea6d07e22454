/*
 * Drives a TracedPage's loading state from any thread. Showing calls onReload on the main thread,
 * and hiding calls onPageLoaded and then drops the page reference. Both act only when a page is
 * held and shown.
 */
package club.daltelio.baselibrary.rx

import android.os.Looper
import club.daltelio.baselibrary.view.TracedPage
import io.reactivex.android.schedulers.AndroidSchedulers

/***
 *  show loading view 在主线程
 * **/
interface LoadingView {
    object LoadingViewHelper {
        fun showLoadingViewOnMainThread(loadingView: LoadingView) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showLoadingView(loadingView)
            } else {
                AndroidSchedulers.mainThread().scheduleDirect { showLoadingView(loadingView) }
            }
        }

        fun hideLoadingView(loadingView: LoadingView) {
            if (loadingView.baseView != null && loadingView.baseView!!.isShown()) {
                loadingView.baseView!!.onPageLoaded()
                // Clearing the reference makes later hide or show calls on this view do nothing.
                loadingView.baseView = null
            }
        }

        private fun showLoadingView(loadingView: LoadingView) {
            if (loadingView.baseView != null && loadingView.baseView!!.isShown()) {
                loadingView.baseView!!.onReload()
            }
        }
    }

    var baseView: TracedPage?
}
