/*
 * Tries the remote source first and falls back to the cache only when the remote stream emits
 * nothing. A remote error is held back until the cache stream has run. No schedulers are applied
 * here.
 */
package club.daltelio.baselibrary.net.retrofit.cache.strategy

import club.daltelio.baselibrary.net.retrofit.cache.RxCache
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply
import io.reactivex.Observable
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class FirstRemoteStrategy : CacheStrategy() {

    override fun <T> applyStrategy(
        rxCache: RxCache,
        cacheKey: String?,
        maxAge: Long?,
        timeUnit: TimeUnit?,
        source: Observable<T>?,
        type: Type?
    ): Observable<Reply<T>> {

        // Building this observable does no work, because the cache is read only on subscription.
        val cacheObservable = loadCache<T>(rxCache, cacheKey, type, maxAge, timeUnit)

        return Observable.concatDelayError(
            listOf(
                loadRemote(rxCache, cacheKey, source),
                cacheObservable
            )
        )
            .take(1)
    }
}
