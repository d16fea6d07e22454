/*
 * Describes a bundle configuration, with version, environment, base URI, font settings, the
 * per-bundle items and an optional total item. fixJsBundlePath fills each empty bundle reference
 * path through BundleStorage.getBundlePath, changing the items in place.
 */
package club.daltelio.rn.update.model

import android.text.TextUtils
import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.rn.update.BundleStorage

data class ConfigInfo(val version: String, var env: String, var appVersion: String, var sync: Boolean, val baseURI: String,
                      var iconfontMd5: String = "", val font: TTFConfig, val bundles: List<ConfigItem>, val totalBundle: TotalConfigItem?) : NoProguard {
    fun fixJsBundlePath() {
        bundles.forEach {
            // Paths that are already set are kept, so repeated calls only fill the gaps.
            if (TextUtils.isEmpty(it.bundleRefPath)) {
                it.bundleRefPath = BundleStorage.getBundlePath(this, it)
            }
        }
    }
}
