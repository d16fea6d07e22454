package club.daltelio.rn.modules

import club.daltelio.baselibrary.utils.SpHelper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class CacheModule(reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    override fun getName(): String {
        return "RNCache"
    }

    @ReactMethod
    fun set(params: ReadableMap, promise: Promise) {
        val key = params.getString(KEY)
        val value = params.getString(VALUE)
        var timeout: Long = -1
        if (params.hasKey(TIMEOUT)) {
            // JS numbers arrive as doubles, so the value is truncated to whole seconds.
            timeout = params.getDouble(TIMEOUT).toLong()
        }
        // A missing key or value throws on the !!.
        Companion.put(key!!, value!!, timeout)
        promise.resolve(null)
    }

    @ReactMethod
    fun get(params: ReadableMap, promise: Promise) {
        val key = params.getString(KEY)
        promise.resolve(Companion.get(key!!))
    }

    @ReactMethod
    fun `delete`(params: ReadableMap, promise: Promise) {
        val key = params.getString(KEY)
        Companion.delete(key!!)
        promise.resolve(null)
    }

    companion object {
        private const val KEY = "key"
        private const val TIMEOUT = "timeout"
        private const val VALUE = "value"
        private const val UPDATE_TIME = "update_time"

        /**
         * put value to cache
         *
         * @param key     use to get value
         * @param value   cache data
         * @param timeout time out Seconds, the value is invalidated once key.update_time + key.timeout < System.currentTimeMillis() / 1000, timeout <= 0 will be persisted
         */
        fun put(key: String, value: String, timeout: Long) {
            SpHelper.getItemPrefs().putString2(key, value)
            // A timeout of 0 or below stores no timestamps, so the entry never expires; an older
            // expiry for the same key is cleared.
            if (timeout > 0) {
                SpHelper.getTimeoutPrefs().putLong2(key + "_" + "update_time", System.currentTimeMillis() / 1000)
                SpHelper.getTimeoutPrefs().putLong2(key + "_" + "timeout", timeout)
            } else {
                SpHelper.getTimeoutPrefs().remove2(key + "_" + "update_time")
                SpHelper.getTimeoutPrefs().remove2(key + "_" + "timeout")
            }
        }

        /**
         * get value from cache
         *
         * @param key use to get value
         * @return value cache data, null when it has expired
         */
        fun get(key: String): String? {
            val update_time = SpHelper.getTimeoutPrefs().getLong(key + "_" + "update_time", -1)
            val timeout = SpHelper.getTimeoutPrefs().getLong(key + "_" + "timeout", -1)
            // Expired when update_time + timeout < now. For example, stored at 1000 with timeout
            // 60, it is still valid at 1060 and expired at 1061.
            if (timeout > 0 && update_time + timeout < System.currentTimeMillis() / 1000) {
                // Expiry is lazy: the entry and both timing keys are removed only when a read
                // finds it stale.
                SpHelper.getItemPrefs().remove2(key)
                SpHelper.getTimeoutPrefs().remove2(key + "_" + "update_time")
                SpHelper.getTimeoutPrefs().remove2(key + "_" + "timeout")
                return null
            }
            // A missing key returns an empty string, not null; only expiry gives null.
            return SpHelper.getItemPrefs().getStringOrEmpty(key)
        }

        /**
         * delete Key
         *
         * @param key key of the cached value to remove
         */
        fun delete(key: String) {
            // Only the value is removed; the timing keys stay until a later put replaces or
            // clears them.
            SpHelper.getItemPrefs().remove2(key)
        }
    }
}
