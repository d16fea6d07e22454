/*
 * Downloads a bundle archive as fixed-size byte ranges in parallel, joins the pieces, checks the
 * result's MD5 and extracts it into the bundle directory, then reports to the update listener.
 * download splits the total size into chunk indices and subscribes one downloadChunk stream per
 * index. Each stream resumes its chunk file from the bytes already on disk, asking fetchRange for
 * the missing range and appending it through writeChunk. A shared latch counts finished streams so
 * that only the last one decides the outcome: assembleFile then unzip when no chunk failed,
 * otherwise a failure report.
 */
package club.daltelio.rn.update

import android.annotation.SuppressLint
import android.net.Uri
import android.util.ArrayMap
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.statistic.user.EventTracker
import com.google.android.gms.common.util.IOUtils as IoUtils
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.rn.update.model.ConfigInfo
import club.daltelio.rn.update.model.TotalConfigItem
import club.daltelio.rn.update.service.IConfigJsonService
import club.daltelio.system.FileUtils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody
import retrofit2.HttpException

/**
 * chunkSize is the byte length of every chunk except the last, and timeout is in seconds for
 * connect, read and write.
 */
class BundleDownloader2(
    private val configInfo: ConfigInfo,
    private val chunkSize: Int,
    timeout: Long,
    http2Enabled: Boolean,
    private val useTestHost: Boolean,
    private val totalBundleDownloadCallback: RnUpdater.UpdateListener) {

    /**
     * Taken from configInfo in init, so a null totalBundle there makes the constructor throw
     * NullPointerException.
     */
    private var totalBundle: TotalConfigItem
    @Volatile
    private var retryCount = 0
    private var httpClient: OkHttpClient
    @Volatile
    private var downloadFailed = false
    companion object {
        /**
         * Read once when the class is first loaded and shared by every instance, so later
         * preference changes are not seen here.
         */
        private val environment = AppPrefs.getInstance().rnNativeEnvironment
    }

    init {
        totalBundle = configInfo.totalBundle!!
        val dispatcher = Dispatcher()
        // Raises OkHttp's concurrency limits so the requests for all chunk ranges, which go to one
        // host, can run at once instead of queueing behind the per-host limit.
        dispatcher.maxRequests = 64
        dispatcher.maxRequestsPerHost = 64

        // HTTP_1_1 is kept in both lists because OkHttp rejects a protocol list that lacks it.
        val protocols = if (http2Enabled) {
            listOf(Protocol.HTTP_1_1, Protocol.HTTP_2)
        } else {
            listOf(Protocol.HTTP_1_1)
        }
        httpClient = OkHttpClient.Builder().dispatcher(dispatcher)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
            .protocols(Collections.unmodifiableList(protocols))
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .build()
    }

    @SuppressLint("CheckResult")
    fun download() {

        val totalSize: Int = totalBundle.size
        // A zero or negative size reports onFailure(true), the only path in this class that passes
        // true.
        if (totalSize <= 0) {
            totalBundleDownloadCallback.onFailure(true)
            return
        }

        // Integer division gives the last chunk index: totalSize 2500 with chunkSize 1000 gives 2,
        // so chunks 0..2 cover bytes 0-999, 1000-1999 and 2000-2499. With totalSize 2000 it is
        // also 2, and chunk 2 then needs 0 bytes, so its empty file counts as complete at once.
        val lastNeededIndex = totalSize / chunkSize
        // One count per chunk stream; nothing waits on the latch, it only counts finished streams.
        val countDownLatch = CountDownLatch(lastNeededIndex + 1)

        for (i in 0..lastNeededIndex) {
            downloadChunk(i, lastNeededIndex, totalSize, totalBundle, configInfo).subscribe(
                Consumer<File> {
                    // Counting down and reading the count under one lock lets exactly one
                    // callback, success or error, see zero and act as the last.
                    val isLast = synchronized(countDownLatch) {
                        countDownLatch.countDown()
                        countDownLatch.count == 0L
                    }
                    if (isLast) {
                        // A failing stream sets downloadFailed before it counts down, so any
                        // earlier failure is visible here.
                        if (!downloadFailed) {
                            assembleFile(totalBundle, configInfo, lastNeededIndex)
                        } else {
                            EventTracker.trackRnInfo(
                                "totalDownloadFail",
                                "total",
                                rnVersion = configInfo.version,
                                fromVersion = RnUpdateManager.currentRnVersion
                            )
                            totalBundleDownloadCallback.onFailure(false)
                        }
                    }
                },
                Consumer<Throwable> {
                    // Only HTTP errors carry a status code to record; any other error is still
                    // counted as a failure below.
                    if (it is HttpException) {
                        val map = ArrayMap<String, Any>().apply { put("httpCode", it.code()) }
                        EventTracker.trackRnInfo(
                            "totalHttpRequestFail",
                            "total",
                            rnVersion = configInfo.version,
                            src = map,
                            fromVersion = RnUpdateManager.currentRnVersion
                        )
                    }
                    downloadFailed = true
                    val isLast = synchronized(countDownLatch) {
                        countDownLatch.countDown()
                        countDownLatch.count == 0L
                    }
                    // When the last stream to finish is itself a failure, the outcome is failure
                    // whatever the other chunks did.
                    if (isLast) {
                        EventTracker.trackRnInfo(
                            "totalDownloadException",
                            "total",
                            rnVersion = configInfo.version,
                            fromVersion = RnUpdateManager.currentRnVersion
                        )
                        totalBundleDownloadCallback.onFailure(false)
                    }
                })
        }
    }

    /**
     * Concatenates the chunk files in index order into the bundle file, which must match
     * bundle.md5 before unzip runs; a mismatch or any exception deletes the joined file and
     * reports onFailure(false).
     */
    private fun assembleFile(bundle: TotalConfigItem, info: ConfigInfo, lastNeededIndex: Int) {
        val finalFile = getBundleFile(info, bundle)

        // Starting from an empty file keeps bytes from an earlier attempt out of the MD5 check.
        if (finalFile.exists()) {
            finalFile.delete()
        }
        finalFile.createNewFile()

        val fos = FileOutputStream(finalFile)
        var fis: FileInputStream? = null

        try {
            if (lastNeededIndex >= 0) {
                for (i in 0..lastNeededIndex) {
                    val chunkFile = getChunkFile(info, bundle, i)
                    // Each chunk is copied in full before the next one opens, so the joined bytes
                    // follow the order of the requested ranges.
                    fis = FileInputStream(chunkFile)
                    val buffer = ByteArray(8192)
                    var read = fis.read(buffer)
                    while (read != -1) {
                        fos.write(buffer, 0, read)
                        read = fis.read(buffer)
                    }
                    fos.flush()
                    IoUtils.closeQuietly(fis)
                }
            }
            if (BundleStorage.verifyMd5(finalFile, bundle.md5)) {
                unzip(finalFile)
            } else {
                finalFile.delete()
                EventTracker.trackRnInfo(
                    "totalMergeMd5Fail",
                    "total",
                    rnVersion = info.version,
                    fromVersion = RnUpdateManager.currentRnVersion
                )
                totalBundleDownloadCallback.onFailure(false)
            }
        } catch (e: Throwable) {
            e.logException()
            finalFile.delete()
            EventTracker.trackRnInfo(
                "totalMergeFailException",
                "total",
                rnVersion = info.version,
                fromVersion = RnUpdateManager.currentRnVersion
            )
            totalBundleDownloadCallback.onFailure(false)
        } finally {
            IoUtils.closeQuietly(fos)
            IoUtils.closeQuietly(fis)
        }
    }

    /**
     * Writes every non-directory entry under the bundle directory and calls onSuccess only after
     * the last entry; any exception, including the path check below, reports onFailure(false)
     * instead.
     */
    private fun unzip(finalFile: File) {
        val bundleDir = BundleStorage.getBundleDir(configInfo)
        var fis: FileInputStream? = null
        var zipInputStream: ZipInputStream? = null

        try {
            fis = FileInputStream(finalFile)
            zipInputStream = ZipInputStream(fis)
            var entry: ZipEntry? = zipInputStream.nextEntry
            while (entry != null) {
                val entryName = entry.name
                if (!entry.isDirectory) {
                    val fileOut = File(bundleDir.absolutePath + File.separator + entryName)
                    // Reject entries whose path would leave the bundle directory
                    if (!fileOut.canonicalPath.startsWith(bundleDir.canonicalPath + File.separator)) {
                        throw SecurityException("Zip entry outside bundle directory: $entryName")
                    }
                    FileUtils.createFileIfAbsent(fileOut)
                    val fos = FileOutputStream(fileOut)
                    val buffer = ByteArray(8192)
                    var read = zipInputStream.read(buffer)
                    while (read != -1) {
                        fos.write(buffer, 0, read)
                        fos.flush()
                        read = zipInputStream.read(buffer)
                    }
                    IoUtils.closeQuietly(fos)
                }
                entry = zipInputStream.nextEntry
            }
            totalBundleDownloadCallback.onSuccess()
        } catch (e: Throwable) {
            EventTracker.trackRnInfo(
                "totalUnZipException",
                "total",
                rnVersion = configInfo.version,
                fromVersion = RnUpdateManager.currentRnVersion
            )
            totalBundleDownloadCallback.onFailure(false)
        } finally {
            IoUtils.closeQuietly(fis)
            IoUtils.closeQuietly(zipInputStream)
        }
    }

    private fun getChunkFile(info: ConfigInfo, bundle: TotalConfigItem, index: Int) : File {
        val bundlePath = BundleStorage.getBundleDir(info).absolutePath
        // The chunk size is part of the name, so chunks cut with a different chunkSize are not
        // reused: uri main.zip, chunkSize 1000 and index 2 give temp/main.zip.1000.2.
        return File("$bundlePath/temp", bundle.uri + "." + chunkSize + "." + index)
    }

    private fun getBundleFile(info: ConfigInfo, bundle: TotalConfigItem) : File {
        val bundlePath = BundleStorage.getBundleDir(info).absolutePath
        return File(bundlePath, bundle.uri)
    }

    /**
     * Returns info.baseURI unless the environment is Production, useTestHost is set and retryCount
     * exceeds two; then only the scheme and authority are replaced, keeping path and query.
     */
    private fun buildBaseUrl(info: ConfigInfo): String {

        // In production, switch to the fallback host once enough responses have come in
        if (environment == "Production") {
            if (useTestHost && retryCount > 2) {
                return Uri.parse(info.baseURI).buildUpon()
                    .authority("bundle-mirror.example")
                    .scheme("http")
                    .build()
                    .toString()
            }
        }
        return info.baseURI
    }

    @SuppressLint("CheckResult")
    private fun downloadChunk(
        index: Int,
        lastNeededIndex: Int,
        totalSize: Int,
        bundle: TotalConfigItem,
        info: ConfigInfo
    ): Observable<File> {
        // The parent directory and an empty file are created first, so the size check and later
        // appends always have a file to work with.
        val file = getChunkFile(info, bundle, index)

        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }

        if (!file.exists()) {
            file.createNewFile()
        }

        val fileSize = file.length().toInt()
        // Chunk 1 at chunkSize 1000 spans bytes 1000-1999 and needs 1000 bytes; the last chunk
        // ends at totalSize - 1 instead.
        val startBitheIndexToDownload = index * chunkSize
        val endBitheIndexToDownload = if (index < lastNeededIndex) {
            (index + 1) * chunkSize - 1
        } else {
            totalSize - 1
        }

        val fileSizeNeeded = endBitheIndexToDownload - startBitheIndexToDownload + 1
        // A complete chunk is returned without a request, an oversized one is emptied and fetched
        // again, and a shorter one keeps its bytes and resumes; request or write errors are
        // resubscribed up to six times before the error reaches download.
        if (fileSize == fileSizeNeeded) {
            return Observable.just(file)
        } else if (fileSize > fileSizeNeeded) {
            file.delete()
            file.createNewFile()
        }

        // The range start is taken from the bytes already on disk, so each retry resumes
        return Observable.just(index)
            .flatMap { fetchRange(startBitheIndexToDownload + file.length(), endBitheIndexToDownload, bundle, info) }
            .flatMap { writeChunk(it, file) }
            .retry(6)
            .subscribeOn(Schedulers.io())
    }

    /**
     * The Range header is inclusive at both ends: 400 bytes already in chunk 1 give
     * bytes=1400-1999. A new Retrofit is built per call so buildBaseUrl sees the current
     * retryCount.
     */
    private fun fetchRange(rangeStart: Long, rangeEnd: Int, bundle: TotalConfigItem, info: ConfigInfo): Observable<ResponseBody> {
        val header = HashMap<String, String>()
        header["Range"] = String.format("bytes=%d-%d", rangeStart, rangeEnd)

        return RetrofitManager.buildRetrofit(httpClient, buildBaseUrl(info))
            .create(IConfigJsonService::class.java)
            .downloadBundle(bundle.uri, header)
    }

    /**
     * Appends the body at the chunk file's current end, and rwd mode writes file content through
     * to storage on each write. retryCount grows once per call, before any bytes are copied.
     */
    private fun writeChunk(body: ResponseBody, chunkFile: File): Observable<File> {
        retryCount++
        var ins: InputStream? = null
        var randomAccessFile: RandomAccessFile? = null
        try {
            ins = body.byteStream()
            randomAccessFile = RandomAccessFile(chunkFile.absoluteFile, "rwd")
            randomAccessFile.seek(chunkFile.length())
            val buffer = ByteArray(8192)
            var read = ins.read(buffer)
            while (read != -1) {
                randomAccessFile.write(buffer, 0, read)
                read = ins.read(buffer)
            }
        } finally {
            IoUtils.closeQuietly(ins)
            IoUtils.closeQuietly(randomAccessFile)
        }
        return Observable.just(chunkFile)
    }
}
