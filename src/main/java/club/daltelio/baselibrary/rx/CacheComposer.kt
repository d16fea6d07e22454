/*
 * Passes each BaseResponse through unchanged except for code 304, which is swapped for the last
 * response stored under cacheKey in the shared cache map. Codes 0 and 200 refresh that stored
 * entry.
 */
package club.daltelio.baselibrary.rx

import club.daltelio.baselibrary.model.BaseResponse
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class CacheComposer<T>(val cacheKey: String) : ObservableTransformer<BaseResponse<T>, BaseResponse<T>> {
    override fun apply(upstream: Observable<BaseResponse<T>>): ObservableSource<BaseResponse<T>> {
        return upstream.flatMap {
            when (it.code) {
                0, 200 -> {
                    cache[cacheKey] = it
                    Observable.just(it)
                }
                304 -> {
                    @Suppress("UNCHECKED_CAST")
                    val cached = (cache[cacheKey] as BaseResponse<T>?) ?: it
                    Observable.just(cached)
                }
                else -> {
                    Observable.just(it)
                }
            }
        }
    }
}
