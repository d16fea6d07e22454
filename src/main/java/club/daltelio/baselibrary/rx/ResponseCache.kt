/*
 * Holds the in-memory response map keyed by cacheKey, which every CacheComposer shares, and an
 * extension that applies the cache.
 */
package club.daltelio.baselibrary.rx

import club.daltelio.baselibrary.model.BaseResponse
import io.reactivex.Observable

val cache = HashMap<String, BaseResponse<*>>()

fun <T> Observable<BaseResponse<T>>.cacheServer(cacheKey: String): Observable<BaseResponse<T>> {
    return this.compose(CacheComposer<T>(cacheKey))
}
