/*
 * Answers only from the cache, through the inherited loadCache, and never subscribes to the remote
 * source.
 */
package club.daltelio.baselibrary.net.retrofit.cache.strategy

import club.daltelio.baselibrary.net.retrofit.cache.RxCache
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply
import io.reactivex.Observable
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class OnlyCacheStrategy : CacheStrategy() {

    override fun <T> applyStrategy(
        rxCache: RxCache,
        cacheKey: String?,
        maxAge: Long?,
        timeUnit: TimeUnit?,
        source: Observable<T>?,
        type: Type?
    ): Observable<Reply<T>> {
        return loadCache<T>(rxCache, cacheKey, type, maxAge, timeUnit)
    }
}
