package club.daltelio.baselibrary.net.retrofit.cache.disk

import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * Template for a key-value cache; subclasses supply storage via the protected entry methods, and
 * every public entry point is synchronized on this instance.
 */
abstract class BaseCache {

    /**
     * Returns null when the key is absent or expired; otherwise whatever readEntry yields, which
     * may also be null.
     */
    @Synchronized
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
    operator fun <T> get(type: Type, cacheKey: String,
                         expiryTime: Long, timeUnit: TimeUnit): T? {
        if (!contains(cacheKey)) {
            return null
        }
        // Only checked once the entry is known to exist, so a missing key never triggers a remove.
        if (isExpired(cacheKey, expiryTime, timeUnit)) {
            // An expired entry is deleted on read, so later calls see it as absent rather than
            // stale.
            remove(cacheKey)
            return null
        }
        return readEntry<T>(type, cacheKey)
    }

    /**
     * try to put a cache object persistently.
     *
     * @param cacheKey
     * @param value
     * the cache object; if value is `null`, then cache with specified key
     * will be removed
     * @return `true` if put cache object successfully, otherwise `false`
     */
    @Synchronized
    fun <T> put(cacheKey: String, value: T): Boolean {
        // A null value deletes the key, yet writeEntry is still called with null afterwards and
        // its result is returned.
        if (value == null) {
            remove(cacheKey)
        }
        return writeEntry(cacheKey, value)
    }

    @Synchronized
    fun remove(cacheKey: String): Boolean {
        return deleteEntry(cacheKey)
    }

    @Synchronized
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
    operator fun contains(cacheKey: String): Boolean {
        return hasEntry(cacheKey)
    }

    @Throws(IOException::class)
    protected abstract fun <T> readEntry(type: Type, cacheKey: String): T?

    /**
     * check whether a cache object is expired in persistent storage.
     *
     * @param cacheKey
     * @param expiryTime
     * @param timeUnit
     * @return `true` if this cache object is expired, otherwise `false`
     */
    protected abstract fun isExpired(cacheKey: String, expiryTime: Long, timeUnit: TimeUnit): Boolean

    /**
     * check whether is there a cache entry
     * @param cacheKey
     * @return `true` if we have the cache item, otherwise `false`
     */
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
    protected abstract fun hasEntry(cacheKey: String): Boolean

    /**
     * write a new cache item
     * @param cacheKey
     * @param value
     * @return `true` if the item was written, otherwise `false`
     */
    protected abstract fun <T> writeEntry(cacheKey: String, value: T): Boolean

    /**
     * make a cache item removed
     * @param cacheKey
     * @return `true` if the item was removed, otherwise `false`
     */
    protected abstract fun deleteEntry(cacheKey: String): Boolean
}
