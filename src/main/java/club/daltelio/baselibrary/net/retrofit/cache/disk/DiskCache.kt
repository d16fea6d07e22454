/*
 * Stores cache entries on disk through a DiskLruCache and turns values to and from streams with a
 * Converter2. BaseCache calls hasEntry, then isExpired, then readEntry under its lock, and expiry
 * is judged from the last-modified time of the entry's file. The DiskLruCache sits in the
 * companion object, so the first instance opens it and later instances reuse it whatever
 * directory, version or size they pass. If opening fails it stays null, and every method then
 * reports no entry or failure.
 */
package club.daltelio.baselibrary.net.retrofit.cache.disk

import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.net.retrofit.cache.converter.Converter2
import com.google.android.gms.common.util.IOUtils as IoUtils
import com.jakewharton.disklrucache.DiskLruCache
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * Stores the cached data on disk.
 */
class DiskCache(private val converter: Converter2, diskDir: File,
                appVersion: Int, maxSize: Long) : BaseCache() {

    init {
        // disk file name is appended by ".0"
        // for example, cache file for key-> abcdef is "abcdef.0"
        try {
            // The cache is opened only once, with one value per key, so each entry's data sits in
            // the file with index 0.
            if (DiskCache.diskCache == null) {
                DiskCache.diskCache = DiskLruCache.open(diskDir,
                        appVersion, 1, maxSize)
            }
        } catch (e: IOException) {
            // On failure diskCache stays null, and the next construction tries to open it again.
            e.printStackTrace()
        }

    }

    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
    override fun hasEntry(cacheKey: String): Boolean {
        val cache = DiskCache.diskCache ?: return false
        // The snapshot from get is closed by use, and a non-null snapshot means the entry exists.
        return cache.get(cacheKey).use { it != null }
    }

    override fun isExpired(cacheKey: String, expiryTime: Long, timeUnit: TimeUnit): Boolean {
        if (DiskCache.diskCache == null) {
            return false
        }
        // A negative expiry such as -1 means the entry never expires. For example, 2 MINUTES
        // becomes 120000 ms, and the file expires once it is older than that.
        if (expiryTime > -1) {
            val millis = expiryTime.toMillis(timeUnit)
            val cacheFile = File(DiskCache.diskCache?.directory, cacheKey + ".0")
            return isFileExpired(cacheFile, millis)
        }
        return false
    }

    /**
     * MILLISECONDS and any unit not listed come back unchanged, while finer units are divided, so
     * 1500 MICROSECONDS gives 1 ms.
     */
    private fun Long.toMillis(u: TimeUnit): Long {
        var ms: Long = this
        when(u) {
            TimeUnit.SECONDS -> { ms *= 1000 }
            TimeUnit.HOURS -> { ms *= 1000 * 60 * 60 }
            TimeUnit.MINUTES -> { ms *= 1000 * 60 }
            TimeUnit.DAYS -> { ms *= 1000 * 60 * 60 * 24 }
            TimeUnit.MICROSECONDS -> { ms /= 1000 }
            TimeUnit.NANOSECONDS -> { ms /= 1000 * 1000 }
            else -> {}
        }
        return ms
    }

    /**
     * A missing file counts as not expired, so deciding whether the entry exists is left to
     * hasEntry.
     */
    private fun isFileExpired(file: File, time: Long): Boolean {
        if (!file.exists()) {
            return false
        }
        return System.currentTimeMillis() - file.lastModified() > time
    }

    @Throws(IOException::class)
    override fun <T> readEntry(type: Type, cacheKey: String): T? {
        val cache = DiskCache.diskCache ?: return null
        // edit returns null while another editor is open on this key, so the read then gives null.
        val editor = cache.edit(cacheKey) ?: return null
        val inputStream: InputStream? = editor.newInputStream(0)
        try {
            // Without a stream the editor is released through abort() rather than committed.
            if (inputStream == null) {
                editor.abort()
                return null
            }
            val result = converter.fromJson<T>(inputStream, type)
            editor.commit()
            return result
        } catch (e: IOException) {
            // An IOException from the converter leaves null as the result.
            e.printStackTrace()
        } finally {
            IoUtils.closeQuietly(inputStream)
        }
        return null
    }

    override fun <T> writeEntry(cacheKey: String, value: T): Boolean {
        val cache = DiskCache.diskCache ?: return false
        try {
            // A null editor means the key is already being edited, and the write reports false.
            val editor = cache.edit(cacheKey) ?: return false
            val os = editor.newOutputStream(0)
            if (os != null) {
                val result = converter.writeTo(os, value)
                // The stream is closed before commit() so all converted bytes are written first.
                IoUtils.closeQuietly(os)
                editor.commit()
                return result
            } else {
                editor.abort()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return false
    }

    override fun deleteEntry(cacheKey: String): Boolean {
        val cache = DiskCache.diskCache ?: return false
        try {
            // remove returns false when no entry exists for the key.
            return cache.remove(cacheKey)
        } catch (e: IOException) {
            XlogManager.logInfo("lru_remove", e.message)
            e.printStackTrace()
        }
        return false
    }

    companion object {
        private var diskCache: DiskLruCache? = null
    }
}
