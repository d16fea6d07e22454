/*
 * Runs a cached read through a pluggable strategy. The Builder collects the mode, key, source
 * Observable and result Type, and build() wraps them in a CacheRequest and at once returns the
 * strategy's Observable<Reply<T>>. The constructor sets up an RxCache with the max age and unit.
 * executeStrategy then picks the CacheStrategy class registered for the mode, creates it by
 * reflection, and passes it the cache, the hashed key, the age and the source.
 */
package club.daltelio.baselibrary.net.retrofit

import club.daltelio.baselibrary.net.retrofit.cache.RxCache
import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply
import club.daltelio.baselibrary.net.retrofit.cache.strategy.CacheStrategy
import club.daltelio.baselibrary.net.retrofit.cache.strategy.StrategyRegistry
import io.reactivex.Observable
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import okio.ByteString

class CacheRequest<T>(builder: Builder<T>) {
    private val cacheMode = builder.cacheMode
    private val cacheKey = builder.cacheKey
    private val source = builder.source
    private val cacheTime = builder.cacheTime
    private val timeUnit = builder.timeUnit
    private val type = builder.type
    private val rxCache: RxCache

    init {
        rxCache = RxCache.Builder()
            .setMaxAge(cacheTime)
            .setTimeUnit(timeUnit)
            .build()
    }

    private fun executeStrategy(): Observable<Reply<T>> {
        val clazz = StrategyRegistry.strategies[cacheMode]
        // The registry holds classes, so a new strategy needs a public no-argument constructor; a
        // mode with no registry entry makes the !! throw NullPointerException.
        val strategy = clazz!!.newInstance() as CacheStrategy
        // Cache entries are stored under the MD5 hex of the cache key
        val md5Key = ByteString.of(ByteBuffer.wrap(cacheKey.toByteArray())).md5().hex()
        return strategy.applyStrategy(rxCache, md5Key, cacheTime, timeUnit, source, type)
    }

    class Builder<T> {
        val cacheMode: CacheMode
            get() = cacheModeValue
        val cacheKey: String
            get() = cacheKeyValue
        val source: Observable<T>?
            get() = sourceValue
        val cacheTime: Long
            get() = cacheTimeValue
        val timeUnit: TimeUnit
            get() = timeUnitValue
        val type: Type
            get() = typeValue!!
        /**
         * Defaults are no caching, no source and a max age of -1 in seconds; type has no default
         * and must be set.
         */
        private var cacheModeValue = CacheMode.NO_CACHE
        private var cacheKeyValue = ""
        private var sourceValue: Observable<T>? = null
        private var cacheTimeValue = (-1L)
        private var timeUnitValue = TimeUnit.SECONDS
        private var typeValue: Type? = null
        fun setCacheMode(cacheMode: CacheMode) = apply {
            cacheModeValue = cacheMode
        }

        fun setCacheKey(cacheKey: String) = apply {
            cacheKeyValue = cacheKey
        }

        fun setSource(source: Observable<T>?) = apply {
            sourceValue = source
        }

        fun setType(type: Type) = apply {
            typeValue = type
        }

        /**
         * Returns the strategy's Observable, not a CacheRequest; without setType it throws
         * IllegalStateException before any cache work starts.
         */
        fun build() = if (typeValue == null) throw IllegalStateException("type must not be null") else CacheRequest(this).executeStrategy()
    }
}
