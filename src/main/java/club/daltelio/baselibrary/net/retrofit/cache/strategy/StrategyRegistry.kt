/*
 * Maps each of seven CacheMode values to a strategy class rather than an instance. The map is
 * filled once, when the object is first accessed. A mode without an entry looks up as null.
 */
package club.daltelio.baselibrary.net.retrofit.cache.strategy

import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode

object StrategyRegistry {

    val strategies = HashMap<CacheMode, Class<out CacheStrategy>>()

    init {
        strategies[CacheMode.NO_CACHE] = NoCacheStrategy::class.java
        strategies[CacheMode.FIRST_REMOTE] = FirstRemoteStrategy::class.java
        strategies[CacheMode.FIRST_CACHE] = FirstCacheStrategy::class.java
        strategies[CacheMode.ONLY_CACHE] = OnlyCacheStrategy::class.java
        strategies[CacheMode.ONLY_REMOTE] = OnlyRemoteStrategy::class.java
        strategies[CacheMode.CACHE_THEN_REMOTE] = CacheThenRemoteStrategy::class.java
        strategies[CacheMode.CACHE_THEN_REMOTE_DISTINCT] = CacheThenRemoteDistinctStrategy::class.java
    }

}
