/*
 * Keeps the locally stored React Native bundles in step with a remote config. A throttled check
 * fetches the config, picks the bundles whose hashes differ from local records, and downloads them
 * on a shared thread pool. Each download is unzipped and, for patch items, merged against the
 * installed bundle; then the new config is recorded and stale bundle files are removed. The
 * isUpdating flag allows one run at a time: checkUpdateNow sets it, and it is cleared on errors,
 * when nothing needs updating, when retries run out, or once all bundles are done. Per-bundle work
 * flows BundleTask → updateBundle → BundleDownloader → DownloadCallback → the BundleCallback built
 * in processBundles, which counts completions on a latch and re-submits failures.
 */
package club.daltelio.rn.update

import android.annotation.SuppressLint
import android.text.TextUtils
import club.daltelio.FFApplication
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.CrashLogger
import com.google.android.gms.common.util.IOUtils as IoUtils
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.NetworkUtils
import club.daltelio.baselibrary.utils.SpHelper
import club.daltelio.baselibrary.utils.TaskRunner
import com.blankj.utilcode.util.AppUtils
import club.daltelio.rn.update.bundle.BundleState
import club.daltelio.rn.update.patch.PatchApplier
import club.daltelio.rn.update.model.BundleConfig
import club.daltelio.rn.update.model.ConfigInfo
import club.daltelio.rn.update.model.ConfigItem
import club.daltelio.rn.update.service.IConfigJsonService
import club.daltelio.system.FileUtils
import club.daltelio.system.Md5Util
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.login.model.RNConfig
import com.google.gson.Gson
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlin.math.min

/**
 * A singleton, so every field below is shared by all checks and by the pool's worker threads; only
 * isUpdating is volatile.
 */
object RnUpdater {

    /**
     * Time in ms of the last accepted check; checkUpdateNow skips non-forced calls made within
     * getRetryCount() seconds of it.
     */
    private var lastCheckTime = 0L

    // RN staging 更新中, 加锁
    @Volatile
    private var isUpdating = false

    // 开始时间，用来记录耗时时长
    private var startTime = 0L

    // 当次下载的总字节数
    private var downloadedBytes = 0L

    // 需要下载的新包数量
    private var bundleCount = 0


    /**
     * Nullable tuning values; each getter below substitutes its fixed default while the value is
     * null.
     */
    private var maxFileSize: Int? = null
    private var maxRetry: Int? = null
    private var timeout: Long? = null
    private var useHttp2: Boolean? = null
    private var threadCount: Int? = null

    /**
     * useTotal selects the whole-package path in runUpdate, and useS3 is passed to both
     * downloaders. While fontIsOk is set, processBundles does not write the config when its latch
     * reaches zero.
     */
    private var useTotal = false
    private var useS3 = false
    private var fontIsOk = false
    /**
     * Created by the first processBundles call and reused by later runs with the pool sizes chosen
     * then.
     */
    private var executor: ThreadPoolExecutor? = null

    /**
     * The default of 50 * 1024 is handed to BundleDownloader2 together with the other getters'
     * values.
     */
    private fun getMaxFileSize(): Int {
        return maxFileSize ?: 50 * 1024
    }

    private fun getTimeout(): Long {
        return timeout ?: 10L
    }

    /**
     * Returns the useHttp2 flag, default true; both downloaders receive it in this argument
     * position.
     */
    private fun getMaxRetry(): Boolean {
        return useHttp2 ?: true
    }

    private fun getUseTotal(): Boolean {
        return useTotal
    }

    private fun getUseS3(): Boolean {
        return useS3
    }

    /**
     * Returns maxRetry, default 10, which checkUpdateNow multiplies by 1000 to get its throttle
     * window in ms; writeConfig sets it to 300 after a successful update.
     */
    private fun getRetryCount(): Int {
        return maxRetry ?: 10
    }

    /**
     * Returns threadCount, default 5, which onBundleFailed uses as the limit on re-submissions per
     * bundle name.
     */
    private fun getThreadCount(): Int {
        return threadCount ?: 5
    }

    /**
     * Seeds the tuning fields from the stored system config, choosing the per-network entry for
     * the current connection type.
     */
    init {
        val configString = AppPrefs.getInstance().systemConfig
        val config = JsonUtils.getInstance().fromJsonClass(configString, Config::class.java)

        setRetryNumFromConfig(config?.rnUpdateRetryNum)
        applyConfig(config?.rnConfig)
        setMaxRetry(config?.rnUpdateInterval)

        // startTime stays -1 until runUpdate sets it, so writeConfig reports -1 as the total time.
        // useTotal is forced on after applyConfig has run, which overrides the stored value until
        // a server response applies a new config.
        startTime = -1L
        useTotal = true
    }

    /**
     * A null rnConfig leaves all fields unchanged; otherwise the entry matching the current
     * network type overwrites five of them.
     */
    private fun applyConfig(rnConfig: RNConfig?) {
        if (rnConfig != null) {
            val networkType = NetworkUtils.getNetworkType(FFApplication.globalContext)
            val deviceConfig = when (networkType) {
                "4G" -> rnConfig.config4g
                "3G" -> rnConfig.config3g
                "2G" -> rnConfig.config2g
                "Wifi" -> rnConfig.configWifi
                else -> rnConfig.configDefault
            }

            // Example: a size of 0 or below becomes 50 * 1024 = 51200.
            maxFileSize = if (deviceConfig.size > 0) deviceConfig.size else 50 * 1024
            timeout = deviceConfig.timeout
            useHttp2 = deviceConfig.h2
            useTotal = deviceConfig.useTotal
            useS3 = deviceConfig.s3
        }
    }

    /**
     * Stores rnUpdateRetryNum in threadCount, which getThreadCount reads as the per-bundle retry
     * limit.
     */
    fun setRetryNumFromConfig(retryNum: Int?) {
        threadCount = retryNum
    }

    /**
     * Stores the value in maxRetry, which getRetryCount reads as the minimum number of seconds
     * between non-forced checks.
     */
    fun setMaxRetry(retry: Int?) {
        maxRetry = retry
    }

    /**
     * A non-forced check, subject to the throttle in checkUpdateNow.
     */
    fun checkUpdate() = checkUpdateNow(false)

    @SuppressLint("CheckResult")
    fun checkUpdateNow(force: Boolean) {

        // force does not bypass this setting or the isUpdating lock below; it only skips the time
        // throttle.
        if (!BundleStorage.isAutoUpdateEnabled()) return

        if (isUpdating) {
            return
        }

        // Example: with maxRetry 10, a second call made 4000 ms after the first returns here,
        // because the window is 10000 ms.
        if (!force && System.currentTimeMillis() - lastCheckTime < getRetryCount() * 1000) {
            return
        }
        // The timestamp and the lock are set before the request is sent, so a second call made
        // during the request returns at the isUpdating check.
        lastCheckTime = System.currentTimeMillis()
        isUpdating = true

        var nameSpace = AppPrefs.getInstance().rnStagingVersion
        // The production environment sends an empty nameSpace; any other environment sends the
        // stored staging version.
        if (AppPrefs.getInstance().rnNativeEnvironment.lowercase().equals("production")) {
            nameSpace = ""
        }
        val version = RnUpdateManager.currentRnVersion;
        val queries = HashMap<String, Any>()
        queries["appVersion"] = AppUtils.getAppVersionName()
        queries["type"] = 0
        queries["needPatch"] = AppPrefs.getInstance().isRnUpdateNeedPatch
        queries["nameSpace"] = nameSpace
        queries["rnVersion"] = version
        queries["grayScale"] = BundleStorage.getGrayScale()

        // retry(3) resubscribes up to three times after an error, so up to four requests are made
        // before ConfigErrorHandler runs.
        val host = BundleStorage.getConfigUrl()
        val retrofitManager = RetrofitManager.getDefaultRetrofit()
        retrofitManager.create(IConfigJsonService::class.java)
            .getConfigJson(host, queries)
            .retry(3)
            .subscribe(ConfigResponseHandler, ConfigErrorHandler)
    }

    /**
     * Handles the config response; every path except runUpdate clears the lock and posts a failure
     * event.
     */
    private object ConfigResponseHandler : Consumer<BaseResponse<BundleConfig>?> {
        override fun accept(baseResponse: BaseResponse<BundleConfig>?) {
            if (baseResponse == null) {
                setUpdating(false)
                postFailureEvent()
                return
            }

            // Only a 200 response whose rn payload is non-null moves on to the update.
            if (baseResponse.code == 200 && baseResponse.body.rn != null) {

                // Android RN客户端配置
                baseResponse.body.rnAndroidConfig?.let {
                    // The server's Android config replaces the tuning values before the bundles
                    // are processed, using the current network type.
                    val rnConfig = Gson().fromJson<RNConfig>(it, RNConfig::class.java)
                    applyConfig(rnConfig)
                }

                val info = Gson().fromJson<ConfigInfo>(baseResponse.body.rn, ConfigInfo::class.java)
                info.fixJsBundlePath()
                runUpdate(info)
            } else {
                setUpdating(false)
                postFailureEvent()
            }
        }
    }

    /**
     * Runs once the request retries are used up; it releases the lock so a later check can start
     * again.
     */
    private object ConfigErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
            setUpdating(false)
            postFailureEvent()
        }
    }

    /**
     * ***************************BEGIN*******************************
     * ********************event related *****************************
     */

    private fun postFailureEvent() {
        // A BundleState with default fields signals that the whole update failed; postBundleEvent
        // instead sets level 2 and the bundle's name.
        EventBus.getDefault().post(BundleState())
    }

    private fun postBundleEvent(name: String) {
        val event = BundleState()
        event.level = 2
        event.label = name
        EventBus.getDefault().post(event)
    }

    /**
     * ***************************BEGIN*******************************
     * ********************download related *****************************
     */

    private fun updateConfig(info: ConfigInfo, bundles: List<ConfigItem>) {
        // Whole-package path: BundleDownloader2 gets the tuning values, and ConfigBundlesListener
        // runs processBundles whichever way the download ends.
        val listener = ConfigBundlesListener(info, bundles)
        BundleDownloader2(
            info, getMaxFileSize(), getTimeout(), getMaxRetry(),
            getUseS3(), listener
        ).download()
    }

    /**
     * Submits one task per bundle and tracks them through a shared callback that retries failures
     * and writes the config after the last success.
     */
    private fun processBundles(
        info: ConfigInfo,
        bundles: List<ConfigItem>
    ) {
        // Failure counts keyed by bundle name; a new map is made per call and shared by all tasks
        // of this run.
        val retryCounter = ConcurrentHashMap<String, Int>()
        if (executor == null) {
            // Example: 3 bundles give 3 core threads and 25 give 10. Because the queue is
            // unbounded, tasks wait in it once the core threads are busy instead of the pool
            // growing toward maximumSize. runUpdate only calls this with a non-empty list.
            val coreSize = min(bundles.size, 10)
            val maximumSize = bundles.size
            val unit = TimeUnit.SECONDS
            executor = ThreadPoolExecutor(
                coreSize, maximumSize,
                30L, unit, LinkedBlockingDeque()
            )
            // Idle core threads exit after 30 s, so the pool holds no threads between runs.
            executor?.allowCoreThreadTimeOut(true)
        }

        // 当前更新了多少个bundle或者图标字体
        val finishLatch = CountDownLatch(bundles.size)
        // Shared by every task of this run; it is invoked on pool threads.
        val listener = object : BundleCallback {
            override fun onBundle(item: ConfigItem) {
                // Non-sync configs apply each bundle as soon as it arrives. A failed apply posts a
                // level 2 event, but the bundle still counts as finished.
                if (!info.sync && !RnUpdateManager.updateBundle(item)) {
                    postBundleEvent(item.name)
                }
                // Only names in this run's list count down, so the font item from onFont does not
                // consume a count unless it shares a name with a bundle.
                val find = bundles.find { it.name == item.name }
                if (find != null) {
                    finishLatch.countDown()
                }

                // Example: with 3 bundles, the third success brings the count to 0 and writes the
                // config, unless a full font download is pending. In that case the font's own
                // onBundle call re-checks this condition after applyTtf has cleared fontIsOk.
                if (finishLatch.count == 0L && !fontIsOk) {
                    writeConfig(info)
                    setUpdating(false)
                }
            }

            override fun onBundleFailed(bundle: ConfigItem, removeFile: Boolean) {
                // Treated as 0 when this bundle has not failed before.
                val retry = if (retryCounter.containsKey(bundle.name)) {
                    retryCounter[bundle.name]!!
                } else 0

                // 检测网络状态是否可用
                val netIsOk = NetworkUtils.isNetworkAvailable(FFApplication.globalContext)

                // 如果网络断了，上报当前哪个bundle下载失败
                if (!netIsOk) {
                    // A failure while offline is tracked and never retried.
                    EventTracker.trackRnInfo("networkOffline", bundle.name, info.version,
                        fromVersion = RnUpdateManager.currentRnVersion)
                }

                // Example: with the default limit of 5, a bundle is re-submitted after each of its
                // first five failures and the sixth failure gives up. removeFile reaches
                // BundleTask, which switches a patch item to its full zip.
                if (netIsOk && retry < getThreadCount()) {
                    retryCounter[bundle.name] = retry + 1
                    val runnable = createTask(bundle, info, this, removeFile)
                    executor?.execute(runnable)
                } else {
                    // A sync config fails the whole update; otherwise only this bundle is
                    // reported. Clearing isUpdating also makes any BundleTask still queued do
                    // nothing.
                    if (info.sync) {
                        postFailureEvent()
                    } else {
                        postBundleEvent(bundle.name)
                    }
                    setUpdating(false)
                }
            }

            // Builds a ConfigItem from info.font so the full font goes through the same download
            // and unzip path as a bundle.
            override fun onFont() {
                val font = info.font
                val bundle =
                    ConfigItem(font.name, false, font.md5, null, false, "", "", font.uri, null)
                // Submitted directly rather than as a BundleTask, so it runs without the
                // isUpdating check.
                val runnable = Runnable { updateBundle(info, bundle, this) }
                executor?.execute(runnable)
            }
        }
        // Every bundle starts as a first attempt with deleteOldFile false.
        for (bundle in bundles) {
            val runnable = createTask(bundle, info, listener, false)
            executor?.execute(runnable)
        }
    }

    private fun createTask(
        b: ConfigItem,
        info: ConfigInfo,
        listener: BundleCallback,
        deleteOldFile: Boolean = false
    ): Runnable {
        // Wraps the item so the isUpdating check and the patch-to-zip switch happen when the pool
        // runs it, not when it is queued.
        return BundleTask(deleteOldFile, b, info, listener)
    }

    /**
     * Downloads the item's zip into the bundle directory and hands it to a DownloadCallback that
     * unzips it and reports to listener.
     */
    private fun updateBundle(info: ConfigInfo, b: ConfigItem, listener: BundleCallback) {
        val bundleDir = BundleStorage.getBundleDir(info)
        val saveDir = bundleDir.absolutePath
        val saveFile = File(saveDir, b.uri)
        val downloadListener = DownloadCallback(saveFile, saveDir, info, bundleDir, listener)
        /**
         * 如果下载的文件一致，就没有必要执行下载，直接执行解压即可
         */
        if (BundleStorage.verifyMd5(saveFile, b.md5)) {
            downloadListener.onBundle(b)
        } else {
            val bundleDownloader = BundleDownloader(
                b, info, getTimeout(), getMaxRetry(),
                getUseS3(), downloadListener
            )
            bundleDownloader.download()
        }
    }

    /**
     * Events passed from a download up to processBundles' listener; deleteOldFile asks the retry
     * to replace a patch with the full zip.
     */
    interface BundleCallback {
        fun onBundle(bundle: ConfigItem)
        fun onBundleFailed(bundle: ConfigItem, deleteOldFile: Boolean)
        fun onFont()
    }

    /**
     * Unzips a downloaded archive into dir, renames or merges each entry, and then reports success
     * or failure to the wrapped callback.
     */
    private class DownloadCallback(
        private val zipFile: File, private val dir: String, private val info: ConfigInfo,
        private val bundleDir: File, private val callback: BundleCallback
    ) : BundleCallback {

        override fun onBundle(b: ConfigItem) {
            // patchFailed routes the result to onBundleFailed with deleteOldFile true.
            // deleteOldFile records a rejected ttf. fontNeedUpdate turns false only when a font
            // patch fails to merge.
            var patchFailed = false
            var deleteOldFile = false
            var fontNeedUpdate = true
            // 解压完成后出现的异常不再上报downloadFail
            var unzipFinished = false
            var success: FileInputStream? = null
            var fos: FileOutputStream? = null

            var zis: ZipInputStream? = null
            try {
                success = FileInputStream(zipFile)
                zis = ZipInputStream(success)
                var entry: ZipEntry?
                while ((zis.nextEntry.also { entry = it }) != null) {
                    /*
                         * Write file content
                         */
                    val name = entry!!.name
                    // Directory entries are skipped; createFileIfAbsent creates the parent folders
                    // of each file.
                    if (entry!!.isDirectory) continue
                    // Throws for a name that resolves outside dir, which ends the archive in the
                    // catch below.
                    val saveFile = resolveEntryFile(name)
                    FileUtils.createFileIfAbsent(saveFile)
                    fos = FileOutputStream(saveFile)
                    var len: Int
                    val buffer = ByteArray(8192)
                    while (zis.read(buffer).also { len = it } != -1) {
                        fos.write(buffer, 0, len)
                        fos.flush()
                    }
                    /**
                     * 更新bundle，把新解压的文件重命名
                     */
                    if (name.endsWith("temp") || name.endsWith("jsbundle")) {
                        val bundleMD5 = b.bundleMD5
                        // Unzipped bundles are renamed to <name>.<bundleMD5>.jsbundle, the pattern
                        // StaleBundleCleaner keeps; e.g. bundle home with bundleMD5 ab12 becomes
                        // home.ab12.jsbundle.
                        val newFile = File(dir, b.name + "." + bundleMD5 + ".jsbundle")
                        saveFile.renameTo(newFile)
                    } else if (name.endsWith(".ttf")) {
                        // The flag is passed in and returned, so once one ttf is rejected it stays
                        // true for the rest of the archive.
                        deleteOldFile = applyTtf(saveFile, name, info, deleteOldFile, b)
                    } else if (name.endsWith(".patch")) {
                        /**
                         * 进行差量文件合成
                         */
                        if (name.endsWith("rnFont.ttf.patch")) {
                            // true means the merged font matched its expected md5; false leads to
                            // a full font download after the loop.
                            fontNeedUpdate = mergeFont(saveFile, bundleDir, info)
                        } else {
                            // Merges the patch against the installed bundle and writes the result
                            // to bundleRefPath.
                            patchFailed = !patchBundle(b, saveFile, info.version)
                        }
                    }
                    // The output stream is closed after each entry, because a new one is opened
                    // for the next entry.
                    IoUtils.closeQuietly(fos)
                }
                IoUtils.closeQuietly(success)
                IoUtils.closeQuietly(zis)
                // The archive is deleted only after every entry has been extracted; failures after
                // this point are not tracked as downloadFail.
                zipFile.delete()
                unzipFinished = true
                // A rejected ttf also removes the bundle file, so the bundle is not kept alongside
                // a bad font.
                if (deleteOldFile) {
                    removeBundleFile(b)
                }
                // A failed merge sets fontIsOk and requests the full font, which delays
                // writeConfig until the font item arrives.
                if (!fontNeedUpdate) { //字体需要更新
                    fontIsOk = true
                    callback.onFont()
                }
                // A failed patch is reported with deleteOldFile true, so the retrying BundleTask
                // downloads the full zip instead.
                if (patchFailed) {
                    callback.onBundleFailed(b, true)
                } else {
                    callback.onBundle(b)
                }
            } catch (e: Throwable) {
                // Any error, including an entry outside dir or a failed read, is reported like a
                // failed patch; for patch items the retry fetches the full zip.
                logException(e)
                callback.onBundleFailed(b, true)
            } finally {
                // Marks failures during download or unzip only, not exceptions thrown by the
                // callbacks after extraction.
                if (!unzipFinished) {
                    EventTracker.trackRnInfo("downloadFail",
                        b.name,
                        info.version,
                        fromVersion = RnUpdateManager.currentRnVersion)
                }
            }
        }

        /**
         * Example: dir /data/b with entry ../x.js resolves to /data/x.js, which does not start
         * with /data/b/, so it throws.
         */
        private fun resolveEntryFile(name: String): File {
            val base = File(dir).canonicalFile
            val file = File("$dir${File.separator}$name")
            if (!file.canonicalPath.startsWith(base.path + File.separator)) {
                throw IllegalStateException("Zip entry outside target dir: $name")
            }
            return file
        }

        /**
         * Download failures from BundleDownloader are retried with deleteOldFile false, so a patch
         * item keeps its patch download.
         */
        override fun onBundleFailed(bundle: ConfigItem, deleteOldFile: Boolean) {
            EventTracker.trackRnInfo("downloadException",
                bundle.name,
                info.version,
                fromVersion = RnUpdateManager.currentRnVersion)
            callback.onBundleFailed(bundle, false)
        }

        override fun onFont() {
            callback.onFont()
        }
    }

    /**
     * Outcome of the whole-package download; ConfigBundlesListener treats both methods the same
     * way.
     */
    interface UpdateListener {
        fun onSuccess()
        fun onFailure(deleteOldFile: Boolean)
    }

    /**
     * One pool task for one bundle attempt; the retries in onBundleFailed create new instances.
     */
    private class BundleTask(
        private val deleteOldFile: Boolean, private val b: ConfigItem, private val info: ConfigInfo,
        private val listener: BundleCallback
    ) : Runnable {
        override fun run() {
            // Skipped once the run has ended, so retries still queued after a final failure do
            // nothing.
            if (isUpdating) {
                // After a patch failure the item is rewritten to download the full zip, e.g.
                // index.home.jsbundle.<targetZipMD5>.zip, and patch is cleared so later retries
                // keep using the zip.
                if (deleteOldFile && b.patch) {
                    b.md5 = b.targetZipMD5
                    val fileName = "index." + b.name + ".jsbundle." + b.targetZipMD5 + ".zip"
                    b.uri = fileName
                    b.bundleRefPath = BundleStorage.getBundlePath(info, b)
                    b.patch = false
                }
                updateBundle(info, b, listener)
            }
        }
    }

    /**
     * Continues into processBundles for the same list whichever way the whole-package download
     * ended.
     */
    private class ConfigBundlesListener(
        private val info: ConfigInfo,
        private val list: List<ConfigItem>
    ) : UpdateListener {
        override fun onSuccess() {
            processBundles(info, list)
        }

        override fun onFailure(deleteOldFile: Boolean) {
            processBundles(info, list)
        }
    }

    /**********************************************************************
     * ************************************download related END *****************************
     */

    /**
     * 处理dynamicPatch的一些事宜
     * 主要的是对patch进行合成
     */

    private fun patchBundle(
        b: ConfigItem,
        patchFile: File,
        version: String
    ): Boolean {

        // 找到原本的bundle文件
        val oldBundle = findOriginalBundle(b)
        // When there is no installed bundle to patch against, the patch counts as failed.
        if (oldBundle == null) {
            EventTracker.trackRnInfo(
                "getBundleFail", b.name, version,
                fromVersion = RnUpdateManager.currentRnVersion
            )
            return false
        }

        // The merge is written next to the target and renamed into place only when its md5
        // matches, so a bad merge does not replace bundleRefPath.
        val tempPath = b.bundleRefPath + ".temp"
        val tempFile = File(tempPath)
        try {
            PatchApplier.applyPatch(oldBundle, tempFile, patchFile)
            val newBundleMd5 = Md5Util.md5File(tempFile)
            // The computed md5 is lowercased, while bundleMD5 is compared exactly as it was
            // received.
            if (newBundleMd5.lowercase() == b.bundleMD5) {
                tempFile.renameTo(File(b.bundleRefPath))
                return true
            } else {
                tempFile.delete()
                EventTracker.trackRnInfo(
                    "mergePatchFail", b.name, version,
                    fromVersion = RnUpdateManager.currentRnVersion
                )
                CrashLogger.logExceptionMessage("写完整的bundle文件后md5不一致，组件：${b.name} 路径：$tempPath md5:$newBundleMd5")
            }
        } catch (e: Exception) {
            tempFile.delete()
            EventTracker.trackRnInfo(
                "patchFailed",
                b.name,
                version,
                src = mapOf("error" to e.toString()),
                fromVersion = RnUpdateManager.currentRnVersion
            )
            CrashLogger.logExceptionMessage("patch失败，组件：${b.name} 路径：$tempPath")
        }
        // Reached on an md5 mismatch or an exception; the caller turns false into a retry with the
        // full zip.
        return false
    }

    //  找到原本的bundle文件
    private fun findOriginalBundle(b: ConfigItem): File? {
        // The path comes from RnUpdateManager's record for this name. A missing record and a
        // missing file both log a message and return null.
        val oldBundlePath = RnUpdateManager.getComponentPath(b.name)
        if (oldBundlePath != null) {
            val oldBundle = File(oldBundlePath)
            if (oldBundle.exists()) {
                return oldBundle
            } else {
                CrashLogger.logExceptionMessage("原组件路径对应的文件不存在，组件：${b.name} 路径：$oldBundlePath")
            }
        } else {
            CrashLogger.logExceptionMessage("找不到原组件的路径，组件：${b.name}")
        }
        return null
    }

    private fun mergeFont(
        patchFile: File,
        bundleDir: File,
        info: ConfigInfo
    ): Boolean {
        // The old font is found by the iconfont md5 recorded now, and the merge is written as
        // raw/<ttfMD5>.ttf.temp.
        val oldFont = File(bundleDir, "raw/" + RnUpdateManager.getIconfontMd5() + ".ttf")
        val ttfFileMd5 = info.font.ttfMD5
        val tempFile = File(bundleDir, "raw/$ttfFileMd5" + ".ttf.temp")

        try {
            PatchApplier.applyPatch(oldFont, tempFile, patchFile)
            val newTtfMd5 = Md5Util.md5File(tempFile).lowercase()
            // The comparison ignores case on both sides.
            return if (newTtfMd5.equals(ttfFileMd5, true)) {
                // Success clears fontIsOk and records the new md5 on info, which writeConfig
                // persists.
                fontIsOk = false
                info.iconfontMd5 = newTtfMd5
                val newName = "raw/$newTtfMd5.ttf"
                tempFile.renameTo(File(bundleDir, newName))
                patchFile.delete()
                true
            } else {
                EventTracker.trackRnInfo("mergeTTFPatchFail", info.version,
                    fromVersion = RnUpdateManager.currentRnVersion)
                tempFile.delete()
                false
            }
        } catch (e: Exception) {
            // Exceptions are only logged, and the method returns false.
            logException(e)
        }
        return false
    }

    private fun applyTtf(
        saveFile: File,
        name: String,
        info: ConfigInfo,
        deleteOldFile: Boolean,
        b: ConfigItem
    ): Boolean {
        var deleteOldFile1 = deleteOldFile
        val ttfFileMd5 = Md5Util.md5File(saveFile)
        // Accepted when the file's md5 equals the config's font md5, e.g. ttfMD5 ab12 and a file
        // that hashes to ab12.
        if (info.font?.ttfMD5 != null && ttfFileMd5 == info.font?.ttfMD5) {
            fontIsOk = false
            info.iconfontMd5 = ttfFileMd5
        } else if (!name.endsWith("$ttfFileMd5.ttf")) {
            deleteOldFile1 = true
            info.iconfontMd5 = "error"
            removeBundleFile(b)
            saveFile.delete()
        } else {
            // A file named after its own md5 is accepted even when that md5 differs from the
            // config's ttfMD5.
            fontIsOk = false
            info.iconfontMd5 = ttfFileMd5
        }
        return deleteOldFile1
    }

    /**
     * ************************************影响App的逻辑 BEGIN *****************************
     */

    // 删除本地的bundle文件
    private fun removeBundleFile(item: ConfigItem) {
        // Deletes the file at the item's bundleRefPath if it exists.
        val oldFile = File(item.bundleRefPath)
        if (oldFile.exists()) {
            oldFile.delete()
        }
    }

    //清理文件夹，清理过时的bundle
    private class StaleBundleCleaner(
        private val info: ConfigInfo,
        private val list: List<ConfigItem>
    ) : Runnable {
        /**
         * Runs on a background thread after writeConfig, so it uses the bundle list of the config
         * that was just accepted.
         */
        override fun run() {
            cleanTemp(info)
            // The file names to keep, built with the same <name>.<bundleMD5>.jsbundle pattern the
            // unzip step uses.
            val names = HashMap<String, Boolean>()
            for (item in list) {
                val itemName = item.name + "." + item.bundleMD5 + ".jsbundle"
                names[itemName] = true
            }
            val targetDir = BundleStorage.getBundleDir(info)
            if (targetDir.exists() && targetDir.isDirectory) {
                // An unreadable directory listing ends the cleanup.
                val strings = targetDir.list() ?: return
                for (endJsbundle in strings) {
                    // Only files ending in jsbundle that no current bundle names are deleted.
                    // Example: home.old.jsbundle goes when home's bundleMD5 is new, while
                    // directories and other files stay.
                    if (names[endJsbundle] != true) {
                        val file = File(targetDir, endJsbundle)
                        val del = endJsbundle.endsWith("jsbundle")
                        if (del && file.exists() && !file.isDirectory) {
                            file.delete()
                        }
                    }
                }
            }
        }
    }

    private fun writeConfig(info: ConfigInfo) {
        // 如果iconfontMd5为空，使用本地记录的iconfontMd5
        if (TextUtils.isEmpty(info.iconfontMd5)) {
            // An empty iconfontMd5 falls back to the one recorded locally, so a run without font
            // changes keeps the current font.
            info.iconfontMd5 = RnUpdateManager.getIconfontMd5()
        }
        val version = RnUpdateManager.currentRnVersion;
        // Only when RnUpdateManager accepts the config is it written to disk and the cleanup
        // scheduled; otherwise a failure event is posted.
        if (RnUpdateManager.updateConfig(info)) {
            val prefs = SpHelper.getItemPrefs()
            // 将存在的本地路径记录下来，
            val configJsonPath = BundleStorage.getConfigJsonPath(info)
            // Write errors are only printed; the path is still stored below.
            try {
                val configJsonFile = File(configJsonPath)
                FileUtils.createFileIfAbsent(configJsonFile)

                val fos = FileOutputStream(configJsonFile)
                val configData = Gson().toJson(info).toByteArray()
                fos.write(configData)
                fos.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val bundles = info.bundles
            // 更新了更新记录就把patch的targetmd5设置上去
            for (bundle in bundles) {
                // Applied after serialization, so it changes the in-memory items but not the JSON
                // already written.
                if (bundle.patch) bundle.md5 = bundle.targetZipMD5
            }
            // Throttle set to 300 s: a non-forced check within 300 × 1000 = 300000 ms of the last
            // one is skipped.
            setMaxRetry(300)
            scheduleStaleCleanup(info, bundles)
            prefs.putString2("prefLatestConfigPath", configJsonPath)
            val endTime = System.currentTimeMillis()

            // Stays -1 when runUpdate never set startTime.
            var totalTime = -1L
            if (startTime > -1) {
                totalTime = endTime - startTime
            }
            EventTracker.trackRnStatus(
                "update_finish",
                info.version,
                totalTime,
                downloadedBytes,
                version
            )
        } else {
            postFailureEvent()
        }
    }

    private fun scheduleStaleCleanup(info: ConfigInfo, bundles: List<ConfigItem>) {
        val runnable = StaleBundleCleaner(info, bundles)
        TaskRunner.postBackground(runnable)
    }
    /**
     * ***************************非main线程的逻辑 END****************************
     */

    private fun runUpdate(info: ConfigInfo) {
        // Ends the run at once when RnUpdateManager reports that no update is available.
        if (!RnUpdateManager.isUpdateAvailable(info)) {
            setUpdating(false)
            return
        }

        // The timing and byte counters are reset for each run and reported by writeConfig.
        startTime = System.currentTimeMillis()
        downloadedBytes = 0L
        val bundles = filterChangedBundles(info.bundles)
        bundleCount = bundles.size
        // When nothing changed, the lock is released without posting any event.
        if (bundleCount == 0) {
            setUpdating(false)
            return
        }

        EventTracker.trackRnStatus(
            "update_start",
            info.version,
            fromVersion = RnUpdateManager.currentRnVersion
        )
        // Per-bundle downloads are used when the config has no totalBundle or useTotal is off;
        // otherwise the whole package is fetched first.
        if (info.totalBundle == null || !getUseTotal()) {
            processBundles(info, bundles)
        } else {
            updateConfig(info, bundles)
        }
    }

    /**
     * Returns the bundles that need downloading, comparing each one with the local record of the
     * same name.
     */
    private fun filterChangedBundles(bundles: List<ConfigItem>): List<ConfigItem> {
        val result = ArrayList<ConfigItem>()
        bundles.forEach {
            val local = RnUpdateManager.getBundleItem(it.name)
            // A bundle with no local record is included unless its own bundleMD5 is also null.
            if (local?.bundleMD5 != it.bundleMD5) {
                result.add(it)
            } else if (it.patch && it.targetZipMD5 != local?.md5) {
                result.add(it)
            } else if (!it.patch && it.md5 != local?.md5) {
                result.add(it)
            } else {
                // 最后校验一下本地的文件是否存在损坏
                val bundleRefPath = it.bundleRefPath
                val bundleRefFile = File(bundleRefPath)
                // Even when all hashes match, a file on disk that fails the md5 check forces a
                // re-download.
                if (!BundleStorage.verifyMd5(bundleRefFile, it.bundleMD5 ?: "")) {
                    result.add(it)
                }
            }
        }

        return result
    }

    private fun cleanTemp(info: ConfigInfo) {
        // Removes the temp folder inside the bundle directory before the stale bundle files are
        // cleaned.
        val cacheFile = BundleStorage.getBundleDir(info).absolutePath + "/temp"
        FileUtils.deleteRecursively(File(cacheFile))
    }

    /**
     * Called from worker threads as well; because isUpdating is volatile, BundleTask and later
     * checks see the change.
     */
    fun setUpdating(boolean: Boolean) {
        isUpdating = boolean
    }

    fun isUpdating(): Boolean {
        return isUpdating
    }
}
