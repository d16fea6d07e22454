/*
 * Passes the source straight through, wrapping each item in a Reply constructed with false and the
 * item, without touching the cache.
 */
package club.daltelio.baselibrary.net.retrofit.cache.strategy

import club.daltelio.baselibrary.net.retrofit.cache.RxCache
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply
import io.reactivex.Observable
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class NoCacheStrategy internal constructor() : CacheStrategy() {

    override fun <T> applyStrategy(
        rxCache: RxCache,
        cacheKey: String?,
        maxAge: Long?,
        timeUnit: TimeUnit?,
        source: Observable<T>,
        type: Type?
    ): Observable<Reply<T>> {
        return source.map { t -> Reply(false, t) }
    }
}
