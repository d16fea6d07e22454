/*
 * Keeps the local web style assets in step with a remote manifest. Ten seconds after
 * updateWebCache is called, a background task fetches the manifest. It then deletes cached files
 * the manifest no longer lists and queues downloads for listed files that are missing. Each
 * finished download is checked against its reported length, and a good file turns the web cache
 * preference on. Fetch errors are dropped through IgnoreErrorConsumer.
 */
package club.daltelio.ui.web.presenter

import android.annotation.SuppressLint
import club.daltelio.FFApplication
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.http.FileDownloader
import club.daltelio.system.StoragePaths
import club.daltelio.ui.web.DownloadWebApi
import club.daltelio.ui.web.model.WebCacheData
import com.crashlytics.android.Crashlytics
import io.reactivex.functions.Consumer
import java.io.File
import java.io.IOException
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class WebCacheManager {
    private val executor = ThreadPoolExecutor(0, 2, 10L, TimeUnit.SECONDS, LinkedBlockingDeque())
    private val manifestUrl = NetworkHelper.baseUrl + "nsr/static/dist/manifest.json"
    /**
     * All assets are kept flat in this one directory, because extractFileName drops any folders in
     * an asset path.
     */
    private val styleDir = StoragePaths.getWebDirectory(FFApplication.helper.appContext) + "style/"

    init {
        executor.allowCoreThreadTimeOut(true)
    }

    @SuppressLint("CheckResult")
    fun updateWebCache() {
        TaskRunner.postBackgroundDelayed(Runnable {
            RetrofitManager.getService(DownloadWebApi::class.java)
                .getNewWebCache(manifestUrl)
                .subscribe(object : Consumer<WebCacheData> {
                    override fun accept(it: WebCacheData) {
                        val storage = File(styleDir)
                        // listFiles may also return null, which deleteStaleFiles treats like a
                        // missing directory.
                        val files = if (storage.exists() && storage.isDirectory) {
                            storage.listFiles()
                        } else null

                        // Deleting happens before downloading, and a file whose name is still
                        // listed is kept and never downloaded again.
                        deleteStaleFiles(it.assets, files)

                        it.assets?.forEach { path ->
                            downloadAsset(it.cdn, path)
                        }
                    }
                }, IgnoreErrorConsumer)
        }, 10L, TimeUnit.SECONDS)
    }

    // Removes cached files that are no longer listed in the manifest assets
    private fun deleteStaleFiles(assets: List<String>?, files: Array<File>?) {
        // With no asset list or no directory listing, nothing is deleted; an empty asset list, by
        // contrast, deletes every file.
        assets ?: return
        files ?: return

        try {
            files.forEach {
                // Return the abstract file name of this abstract pathname
                val name = it.name

                var found = false

                // Only file names are compared, so "a/x.css" and "b/x.css" both keep a cached
                // x.css.
                for (asset in assets) {
                    if (extractFileName(asset) == name) {
                        found = true
                        break
                    }
                }

                if (!found) it.delete()
            }
        } catch (t: Throwable) {
            XlogManager.logInfo("webcache_delete", t.message)
            Crashlytics.logException(t)
        }

    }

    /**
     * Returns the text after the last "/": "/dist/app.css" gives "app.css", a path ending in "/"
     * gives "", and a path with no slash is returned whole.
     */
    private fun extractFileName(path: String): String {
        var name = ""

        try {
            name = path.split("/").last()
        } catch (e: Exception) {
            XlogManager.logInfo("webcache_file", e.message)
            logException(e)
        }

        return name
    }

    private fun downloadAsset(cdn: String?, path: String) {
        val fileName = extractFileName(path)
        val url = if (cdn != null) {
            cdn + path
        } else {
            // Without a CDN, the final character of baseUrl is dropped before path is appended, so
            // a base "x/" and the path "/a.css" give "x/a.css".
            NetworkHelper.baseUrl.substring(0, NetworkHelper.baseUrl.length - 1) + path
        }
        val file = File(styleDir + fileName)
        // An empty name makes the file styleDir itself, and a name of ".." points above it; both
        // have a different canonical parent, so they are skipped.
        if (!isInsideStyleDir(file)) return
        if (!file.exists()) {
            executor.execute {
                FileDownloader(url, styleDir, fileName, object : FileDownloader.DownloadCallback {

                    override fun onFailure(code: Int, message: String?) {
                        logException(Throwable("$code $message $path $fileName"))
                    }

                    override fun onSuccess(contentLength: Int) {
                        verifyFile(File(styleDir + fileName), contentLength)
                    }
                })
            }
        }
    }

    /**
     * An IOException while resolving canonical paths counts as outside, so that download is
     * skipped.
     */
    private fun isInsideStyleDir(file: File): Boolean {
        return try {
            file.canonicalFile.parentFile == File(styleDir).canonicalFile
        } catch (e: IOException) {
            false
        }
    }

    /**
     * A positive reported length that differs from the size on disk deletes the file; for example,
     * 2048 reported with 1900 on disk means the next update downloads it again. A zero or negative
     * length skips the check and, like a match, enables the web cache.
     */
    @Synchronized
    private fun verifyFile(file: File, contentLength: Int) {
        try {
            if (contentLength > 0 && file.length() != contentLength.toLong()) {
                StoragePaths.deletePath(file.absolutePath)
            } else {
                AppPrefs.getInstance().setWebCacheEnabled(true)
            }
        } catch (t: Throwable) {
            XlogManager.logInfo("webcache_check", t.message)
            logException(t)
        }
    }
}
