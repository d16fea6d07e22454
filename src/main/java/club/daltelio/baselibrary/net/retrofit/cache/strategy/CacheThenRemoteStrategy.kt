/*
 * Emits the cached reply and then the remote reply, each only if it carries non-null data. The
 * remote source is subscribed only after the cache stream ends, and any cache error is held back
 * until the remote source has run. Results are delivered on the main thread.
 */
package club.daltelio.baselibrary.net.retrofit.cache.strategy

import club.daltelio.baselibrary.net.retrofit.cache.RxCache
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class CacheThenRemoteStrategy : CacheStrategy() {

    override fun <T> applyStrategy(
        rxCache: RxCache?,
        cacheKey: String?,
        maxAge: Long?,
        timeUnit: TimeUnit?,
        source: Observable<T>?,
        type: Type?
    ): Observable<Reply<T>> {
        return Observable.concatDelayError(
            listOf(
                loadCache<T>(rxCache, cacheKey, type, maxAge, timeUnit),// try to load from cache
                loadRemote(rxCache, cacheKey, source)
            )
        )
            .filter { cacheResult -> cacheResult.data != null }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
