/*
 * An extension shortcut that applies LoadingViewComposer for the given page to any Observable.
 */
package club.daltelio.baselibrary.rx

import club.daltelio.baselibrary.view.TracedPage
import io.reactivex.Observable

fun <T> Observable<T>.loadingView(baseView: TracedPage): Observable<T> {
    return this.compose(LoadingViewComposer<T>(baseView))
}
