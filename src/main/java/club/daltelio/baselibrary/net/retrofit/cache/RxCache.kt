/*
 * Stores and reads values on disk as cold RxJava streams. Builder gathers the settings, creates
 * the cache folder and passes itself to the constructor, which copies the settings and opens a
 * DiskCache on that folder with the Gson converter. load and put each wrap a single DiskCache call
 * in a CacheCallable, so no disk work starts until something subscribes, and it then runs on the
 * subscribing thread. A subscriber receives at most one item followed by completion, or an error.
 */
package club.daltelio.baselibrary.net.retrofit.cache

import android.content.Context
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.net.retrofit.cache.converter.Converter2
import club.daltelio.baselibrary.net.retrofit.cache.converter.GsonConverter
import club.daltelio.baselibrary.net.retrofit.cache.disk.BaseCache
import club.daltelio.baselibrary.net.retrofit.cache.disk.DiskCache
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class RxCache(builder: Builder) {

    private val maxSize: Long
    private val appVersion: Int
    private val maxAge: Long
    private val context: Context
    private val timeUnit: TimeUnit
    private val cacheDirectory: File
    private val converter: Converter2 = GsonConverter
    private val diskCache: BaseCache

    init {
        this.maxSize = builder.maxSize
        this.appVersion = builder.appVersion
        this.maxAge = builder.maxAge
        this.context = builder.context
        this.timeUnit = builder.timeUnit
        this.cacheDirectory = builder.cacheDirectory
        // converter already holds GsonConverter here, because its initializer comes before this
        // block in declaration order.
        diskCache = DiskCache(converter, cacheDirectory, appVersion, maxSize)
    }

    /**
     * The maxAge and timeUnit passed here go to DiskCache instead of the ones stored from the
     * builder. A null result from the disk cache completes the stream with no item.
     */
    fun <T> load(type: Type, cacheKey: String, maxAge:Long, timeUnit:TimeUnit): Observable<T> {
        return Observable.create(object : CacheCallable<T>() {
            override fun compute(): T? {
                return diskCache.get(type, cacheKey, maxAge, timeUnit)
            }
        })
    }

    /**
     * Writes the value under the key and emits whether the write succeeded.
     */
    fun <T> put(cacheKey: String, value: T): Observable<Boolean> {
        return Observable.create(object : CacheCallable<Boolean>() {
            override fun compute(): Boolean {
                return diskCache.put(cacheKey, value)
            }
        })
    }

    class Builder {
        /**
         * 5242880 equals 5 * 1024 * 1024.
         */
        var maxSize: Long = 5242880L
            private set
        var maxAge: Long = -1L
            private set
        var appVersion: Int = 1
            private set
        var timeUnit: TimeUnit = TimeUnit.SECONDS
            private set
        var cacheDirectory: File = CacheDirectory.directory
            private set
        var context: Context = BaseApplication.instance
            private set

        fun setMaxAge(maxAge: Long): Builder {
            this.maxAge = maxAge
            return this
        }

        fun setTimeUnit(timeUnit: TimeUnit): Builder {
            this.timeUnit = timeUnit
            return this
        }

        fun build(): RxCache {
            // The folder must exist before construction, because the constructor hands it straight
            // to DiskCache.
            if (!cacheDirectory.exists()) {
                cacheDirectory.mkdirs()
            }
            return RxCache(this)
        }
    }

    /**
     * Runs compute() once per subscription and turns its outcome into emitter calls: a non-null
     * value and then completion, or an error.
     */
    abstract class CacheCallable<T> : ObservableOnSubscribe<T> {

        override fun subscribe(emitter: ObservableEmitter<T>) {
            try {
                val result = compute()
                // a null result is not emitted, the stream just completes
                if (!emitter.isDisposed && result != null) {
                    emitter.onNext(result)
                }
            } catch (throwable: Throwable) {
                XlogManager.logInfo("rxc_sub", throwable.message)
                throwable.printStackTrace()
                // The disposal checks stop events from reaching a subscriber that has already gone
                // away.
                if (!emitter.isDisposed) {
                    emitter.onError(throwable)
                }
                // Returning here ensures onComplete never follows onError, so the stream ends with
                // exactly one terminal event.
                return
            }
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }

        @Throws(Throwable::class)
        abstract fun compute(): T?
    }
}
