/*
 * Downloads one bundle file with resume support and verifies it by MD5. download() builds a
 * Retrofit service on a private OkHttpClient. It requests the file with a Range header starting at
 * the file's current length, appends the body to disk and retries on error. The final outcome goes
 * to downloadCallback as onBundle or onBundleFailed. tryTime counts received responses; in
 * production with the switch on, it moves later download() calls to a mirror host.
 */
package club.daltelio.rn.update

import android.annotation.SuppressLint
import android.net.Uri
import android.support.v4.util.ArrayMap
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.statistic.user.EventTracker
import com.google.android.gms.common.util.IOUtils as IoUtils
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.rn.update.model.ConfigInfo
import club.daltelio.rn.update.model.ConfigItem
import club.daltelio.rn.update.service.IConfigJsonService
import io.reactivex.Observable
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Protocol
import retrofit2.HttpException
import java.io.File
import java.io.RandomAccessFile
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * <pre>
 * Description: 下载一个bundle
 * </pre>
 */
class BundleDownloader(
        private val configItem: ConfigItem,
        private val configInfo: ConfigInfo,
        timeout: Long,
        useHttp2: Boolean,
        private val mHttp2Switch: Boolean,
        private val downloadCallback: RnUpdater.BundleCallback
) {
    /**
     * 重传次数
     */
    @Volatile
    private var tryTime: Int = 0

    /**
     * Built once in init and shared by every download() call on this instance.
     */
    private var okHttpClient: OkHttpClient

    init {
        // A dedicated dispatcher raises the per-host request limit from OkHttp's default of 5 to
        // 64.
        val dispatcher = Dispatcher()
        dispatcher.maxRequests = 64
        dispatcher.maxRequestsPerHost = 64
        // OkHttp requires HTTP_1_1 in the protocol list, so HTTP_2 is only ever added alongside
        // it.
        val list = if (useHttp2) {
            listOf(Protocol.HTTP_1_1, Protocol.HTTP_2)
        } else {
            listOf(Protocol.HTTP_1_1)
        }
        // timeout is in seconds and applies to connect, read and write alike.
        okHttpClient = OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .protocols(Collections.unmodifiableList(list))
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .build()
    }

    /**
     * Builds the resume header from the bytes already on disk. A 4096-byte partial file gives
     * "bytes=4096-", asking only for the rest; an empty file gives "bytes=0-", asking for the
     * whole body.
     */
    private fun createRangeHeader(bundleFile: File): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Range"] = String.format("bytes=%d-", bundleFile.length())
        return headers
    }

    /**
     * 重试的时候切换域名
     */
    private fun resolveBaseUrl(configInfo: ConfigInfo): String {
        // All three conditions must hold: the Production environment read at class load, the
        // constructor switch, and at least three responses already counted on this instance. Only
        // the authority is replaced, so the scheme, path and query of baseURI are kept.
        return if (environment == "Production"
                && mHttp2Switch
                && tryTime > 2) {
            val uri = Uri.parse(configInfo.baseURI)
            val uriBuilder = uri.buildUpon()
            uriBuilder.authority("bundle-mirror.example")
            uriBuilder.build().toString()
        } else {
            configInfo.baseURI
        }
    }

    /**
     * 下载bundle
     */
    @SuppressLint("CheckResult")
    fun download() {
        val bundleDir = BundleStorage.getBundleDir(configInfo).absolutePath
        val bundleFile = File(bundleDir, configItem.uri)

        // An existing file is left as is, so its bytes count as already downloaded.
        if (!bundleFile.exists()) {
            bundleFile.createNewFile()
        }

        // The base URL is resolved once here, so retries within this call keep the same host; the
        // mirror switch only affects a later download() call.
        val retrofit = RetrofitManager.buildRetrofit(okHttpClient, resolveBaseUrl(configInfo))
        val iConfigJsonService = retrofit.create(IConfigJsonService::class.java)

        // defer rebuilds the request on every subscription. Each retry therefore sends a fresh
        // Range header from the file's current length and resumes after whatever the failed
        // attempt wrote. retry(6) resubscribes at most six times, so one call makes up to seven
        // requests.
        Observable.defer { iConfigJsonService.downloadBundle(configItem.uri, createRangeHeader(bundleFile)) }
                .flatMap {
                    // Counted once per response that reaches flatMap; requests that error before a
                    // response arrives don't increment it.
                    tryTime++

                    val inputStream = it.byteStream()
                    // "rwd" makes each write reach storage synchronously, and seeking to the
                    // current length appends after the bytes already there.
                    val randomAccessFile = RandomAccessFile(bundleFile.absoluteFile, "rwd")
                    randomAccessFile.seek(bundleFile.length())
                    var len: Int
                    val buf = ByteArray(8 * 1024)
                    len = inputStream.read(buf)
                    while (len != -1) {
                        randomAccessFile.write(buf, 0, len)
                        len = inputStream.read(buf)
                    }
                    IoUtils.closeQuietly(inputStream)
                    IoUtils.closeQuietly(randomAccessFile)
                    Observable.just(bundleFile)
                }.retry(6
                )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe({
                    // Runs once the whole body is on disk. A mismatch deletes the file, so the
                    // next attempt starts from byte 0 instead of resuming corrupt data.
                    // subscribeOn(io) is the only scheduler applied, so neither handler is
                    // switched to the main thread.
                    if (!BundleStorage.verifyMd5(bundleFile, configItem.md5)) {
                        bundleFile.delete()
                        EventTracker.trackRnInfo("md5CheckFail", configItem.name, configInfo.version, fromVersion = RnUpdateManager.currentRnVersion)
                        downloadCallback.onBundleFailed(configItem, false)
                    } else {
                        downloadCallback.onBundle(configItem)
                    }
                }, {
                    // Reached only after the retries are used up.
                    if (it is HttpException) {
                        // Deleting the file lets the next download start over with a zero offset.
                        if (it.code() == 416) {//客户端请求的范围无效。请检查Range头部域的值是不是超出了bundle的实际大小
                            bundleFile.delete()
                        }
                        val args = ArrayMap<String, Any>()
                        args["httpCode"] = it.code()
                        EventTracker.trackRnInfo("httpRequestFail", configItem.name, configInfo.version, args, RnUpdateManager.currentRnVersion)
                    }
                    // Every terminal error, HTTP or not, is tracked and reported with false.
                    // Errors other than 416 leave the partial file in place for a later resume.
                    EventTracker.trackRnInfo("singleDownloadFail", configItem.name, configInfo.version, fromVersion = RnUpdateManager.currentRnVersion)
                    downloadCallback.onBundleFailed(configItem, false)
                })
    }

    companion object {

        /**
         * Read once when the companion is initialized, so an environment change made later in the
         * process is not seen by resolveBaseUrl.
         */
        private val environment = AppPrefs.getInstance().rnNativeEnvironment

    }
}
