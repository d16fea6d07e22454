/*
 * Rx helpers that bind an Observable to a lifecycle provider, returning it unchanged when the
 * object is not a provider, plus a countdown that emits once a second from num-1 down to 0.
 */
package club.daltelio.baselibrary.ext

import android.support.annotation.IntRange
import com.trello.rxlifecycle2.LifecycleProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

fun <T> Observable<T>.lifecycle(provider: LifecycleProvider<*>): Observable<T> {
    return compose(provider.bindToLifecycle<T>())
}

fun <T> Observable<T>.lifecycle(provider: Any): Observable<T> {
    return if (provider is LifecycleProvider<*>) {
        lifecycle(provider)
    } else this
}

fun countdown(@IntRange(from = 1) num: Int, isMain: Boolean = true): Observable<Int> {
    return Observable.interval(0, 1, TimeUnit.SECONDS,
            if (isMain) AndroidSchedulers.mainThread() else io.reactivex.schedulers.Schedulers.computation())
            .map { num - it.toInt() - 1 }
            .takeUntil(CountdownZeroPredicate)
}
