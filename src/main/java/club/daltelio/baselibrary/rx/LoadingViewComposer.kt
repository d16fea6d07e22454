/*
 * Marks a page as loading when the stream is subscribed and as loaded when the stream completes or
 * errors.
 */
package club.daltelio.baselibrary.rx

import club.daltelio.baselibrary.view.TracedPage
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

class LoadingViewComposer<T>(val baseView: TracedPage) : ObservableTransformer<T, T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.doOnSubscribe {
            baseView.onReload()
        }.subscribeOn(AndroidSchedulers.mainThread()).doOnTerminate {
            baseView.onPageLoaded()
        }
    }
}
