/*
 * Answers only from the remote source, through the inherited loadRemote, and never reads the
 * cache.
 */
package club.daltelio.baselibrary.net.retrofit.cache.strategy

import club.daltelio.baselibrary.net.retrofit.cache.RxCache
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply
import io.reactivex.Observable
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class OnlyRemoteStrategy : CacheStrategy() {

    override fun <T> applyStrategy(
        rxCache: RxCache,
        cacheKey: String?,
        maxAge: Long?,
        timeUnit: TimeUnit?,
        source: Observable<T>?,
        type: Type?
    ): Observable<Reply<T>> {
        return loadRemote(rxCache, cacheKey, source)
    }
}
