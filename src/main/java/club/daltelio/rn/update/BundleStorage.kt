/*
 * Keeps the on-device layout and preferences for downloaded bundles. It builds paths under the
 * app's data directory keyed by appVersion and env. It also holds a persisted gray-scale bucket,
 * the auto-update switch, the config endpoint for the current environment, asset copying and MD5
 * checks. Everything lives in the companion, so callers use it without an instance.
 */
package club.daltelio.rn.update

import android.text.TextUtils
import club.daltelio.FFApplication
import com.google.android.gms.common.util.IOUtils as IoUtils
import club.daltelio.baselibrary.net.NetworkHelper
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.SpHelper
import club.daltelio.rn.update.model.ConfigInfo
import club.daltelio.rn.update.model.ConfigItem
import club.daltelio.system.FileUtils
import club.daltelio.system.Md5Util
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class BundleStorage {

    companion object {

        /**
         * An empty or null env gives rn/<appVersion>; otherwise the result is
         * rn/<appVersion>/<env>.
         */
        fun getBundleDir(configInfo: ConfigInfo): File {
            return if (TextUtils.isEmpty(configInfo.env)) {
                File("/data/data/club.daltelio/rn/" + configInfo.appVersion)
            } else {
                File("/data/data/club.daltelio/rn/" + configInfo.appVersion + File.separator + configInfo.env)
            }
        }

        /**
         * Unlike getBundleDir, this always inserts env. For example, env "prod" and item name
         * "home" give rn/<appVersion>/prod/home.<bundleMD5>.jsbundle, so a changed bundleMD5
         * yields a new file name.
         */
        fun getBundlePath(configInfo: ConfigInfo, configItem: ConfigItem): String {
            val bundleMD5 = configItem.bundleMD5
            val filePath = "/data/data/club.daltelio/rn/" + configInfo.appVersion + File.separator + configInfo.env + File.separator
            return filePath + configItem.name + "." + bundleMD5 + ".jsbundle"
        }

        /**
         * Lives in the same env directory as the bundle files returned by getBundlePath.
         */
        fun getConfigJsonPath(configInfo: ConfigInfo): String {
            val filePath = "/data/data/club.daltelio/rn/" + configInfo.appVersion + File.separator + configInfo.env + File.separator
            return filePath + "config.json"
        }

        /**
         * Returns a stable bucket in 1..100. A missing value reads as -1, which triggers a draw:
         * Math.random() in [0,1) times 100 truncates to 0..99, plus 1, so 0.4237 gives 43. The
         * draw is persisted so the device keeps its bucket across launches.
         */
        fun getGrayScale(): Int {
            var grayScale = SpHelper.getItemPrefs().getInt("prefGrayScale", -1)
            if (grayScale <= 0) {
                grayScale = (Math.random() * 100).toInt() + 1
                SpHelper.getItemPrefs().putInt2("prefGrayScale", grayScale)
            }
            return grayScale
        }

        /**
         * Stores the value without a range check; anything at or below 0 is replaced by a fresh
         * draw on the next getGrayScale.
         */
        fun setGrayScale(grayScale: Int) {
            SpHelper.getItemPrefs().putInt2("prefGrayScale", grayScale)
        }

        /**
         * Removing the key forces getGrayScale to draw and persist a new bucket.
         */
        fun resetGrayScale(): Int {
            SpHelper.getItemPrefs().remove2("prefGrayScale")
            return getGrayScale()
        }

        fun isAutoUpdateEnabled(): Boolean {
            // Defaults to on when the switch was never set.
            return SpHelper.getItemPrefs().getBoolean("rnAutoUpdateSwitch", true)
        }

        fun setAutoUpdateEnabled(enable: Boolean) {
            SpHelper.getItemPrefs().putBoolean2("rnAutoUpdateSwitch", enable)
        }

        fun getConfigUrl(): String {
            val defUrl = "http://test-api.example/gw/mix-service/rn/version/withconfig"
            // With no environment stored, the production URL at the end is used.
            if (AppPrefs.getInstance().hasRnNativeEnvironment()) {
                when (AppPrefs.getInstance().rnNativeEnvironment) {
                    "Production" -> {
                        return "https://app-api.example/gw/mix-service/rn/version/withconfig"
                    }
                    "Staging" -> {
                    }
                    // The debug panel's Local environment asks the host the debug panel set.
                    "Local" -> {
                        // The path has no leading slash, so baseUrl must end with one.
                        return NetworkHelper.baseUrl + "gw/mix-service/rn/version/withconfig"
                    }
                    else -> {
                        return defUrl
                    }
                }
                // Staging's empty branch lands here, so it shares the test URL with unknown
                // environments.
                return defUrl
            }
            return "https://app-api.example/gw/mix-service/rn/version/withconfig"
        }

        /**
         * 拷贝assets的assetPath到targetFile中
         */
        @Throws(IOException::class)
        fun copyAssetToFile(assetPath: String, targetFile: File) {
            FileUtils.createFileIfAbsent(targetFile)

            var inputStream: InputStream? = null
            try {
                // A failure to open is printed and swallowed, so a missing asset returns normally
                // without copying. The declared IOException covers only reading and writing.
                inputStream = FFApplication.instance.assets.open(assetPath)
            } catch (e: Exception) {
                e.printStackTrace()
                IoUtils.closeQuietly(inputStream)
                return
            }

            val bis = BufferedInputStream(inputStream)
            // FileOutputStream truncates an existing target, so the copy replaces any earlier
            // content.
            val bos = BufferedOutputStream(FileOutputStream(targetFile))

            val buf = ByteArray(1024)
            var len = bis.read(buf)
            while (len != -1) {
                bos.write(buf, 0, len)
                len = bis.read(buf)
            }
            // Flushed explicitly so a write error surfaces as IOException; the closeQuietly calls
            // below would swallow it.
            bos.flush()

            IoUtils.closeQuietly(inputStream)
            IoUtils.closeQuietly(bis)
            IoUtils.closeQuietly(bos)
        }

        /**
         * A missing file never matches. Otherwise the computed digest must equal md5Str exactly,
         * including letter case.
         */
        fun verifyMd5(file: File, md5Str: String): Boolean {
            if (file.exists()) {
                val fileMd5 = Md5Util.md5File(file)
                return fileMd5 == md5Str
            }
            return false
        }
    }
}
