/*
 * Fixes the folder for cached HTTP responses inside the application's cache directory.
 */
package club.daltelio.baselibrary.net.retrofit.cache

import club.daltelio.baselibrary.BaseApplication
import java.io.File

object CacheDirectory {

    val directory: File = File(BaseApplication.instance.cacheDir, "http_response")
}
