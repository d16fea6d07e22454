/*
 * Emits the cached reply first and then the remote one, but drops the remote reply when its
 * content matches the cached data. concatDelayError subscribes to the remote source only after the
 * cache stream ends, and it holds back a cache error until the remote source has run. The filter
 * keeps the last cached data in lastData, an instance field shared by every stream this object
 * builds. Work runs on the IO scheduler and results are delivered on the Android main thread.
 */
package club.daltelio.baselibrary.net.retrofit.cache.strategy

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.cache.RxCache
import club.daltelio.baselibrary.net.retrofit.cache.converter.GsonConverter
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import okio.ByteString

class CacheThenRemoteDistinctStrategy : CacheStrategy() {

    /**
     * Set by each cache reply, including one with null data, and read by the remote reply that
     * follows it.
     */
    private var lastData: Any? = null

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
                loadRemote(rxCache, cacheKey, source))
        )
            .filter(Predicate<Reply<T>> {
                // A cache reply always overwrites lastData, but it passes the filter only when it
                // carries data.
                if (it.isFromCache) { // cache
                    lastData = it.data
                    return@Predicate it.data != null
                } else {
                    // With nothing cached, any remote reply passes, even one with null data.
                    if (lastData == null) {
                        return@Predicate true
                    }
                    // Example: cache holds data hashing to "ab12", remote returns data also
                    // hashing to "ab12", so the remote reply is dropped and the subscriber sees
                    // only the cached one.
                    it.data?.apply {
                        return@Predicate md5Key(lastData!!) != md5Key(this)
                    }
                    // Reached when the remote data is null while cached data exists, so the remote
                    // reply is dropped.
                    return@Predicate false
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    // uses the response's own md5 when present, otherwise hashes its JSON
    private fun md5Key(o: Any): String {
        var md5: String? = null

        if (o is BaseResponse<*>) {
            val responseMd5 = o.md5
            if (!responseMd5.isNullOrEmpty()) {
                md5 = responseMd5
            }
        }
        if (md5 == null) {
            val json = GsonConverter.gson.toJson(o)
            val stringContent = json.toString()
            val bytes = stringContent.toByteArray(Charsets.UTF_8)
            val byteString = ByteString.of(ByteBuffer.wrap(bytes))
            // okio returns the digest as a 32-character lowercase hex string.
            md5 = byteString.md5().hex()
        }
        return md5!!
    }
}
