/*
 * Runnable that constructs a FileDownloader for the ad's image URL, targeting the ads directory
 * and naming the file by the URL's MD5, passing null last.
 */
package club.daltelio.ui.splashads.preload

import club.daltelio.http.FileDownloader
import club.daltelio.system.Md5Util
import club.daltelio.system.StoragePaths
import club.daltelio.ui.splashads.model.SplashAdsItemData
import com.facebook.FacebookSdk

class ImageDownloadTask(private val data: SplashAdsItemData) : Runnable {

    override fun run() {
        FileDownloader(data.imageUrl, StoragePaths.getAdsDirectory(FacebookSdk.getApplicationContext()),
                Md5Util.md5String(data.imageUrl), null)
    }
}
