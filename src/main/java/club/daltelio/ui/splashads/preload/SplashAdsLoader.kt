/*
 * Fetches splash ad data, stores it as JSON in AppPrefs, and picks one item whose image is cached
 * in the ads directory. requestSplashAds resets the stored index, prunes old files, saves the
 * response and calls preloadImage. preloadImage picks an item through a strategy, records its
 * index in showAdsItemIndex and queues an ImageDownloadTask when the MD5-named file is missing.
 * getCurrentAd later reads the saved JSON and that index back. It returns the item only when
 * gender, country, time window and cached file all match.
 */
package club.daltelio.ui.splashads.preload

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import club.daltelio.FFApplication
import club.daltelio.baselibrary.country.CountryHelper
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.system.Md5Util
import club.daltelio.system.StoragePaths
import club.daltelio.ui.splashads.dataservice.ISplashAdsDataService
import club.daltelio.ui.splashads.model.SplashAdsData
import club.daltelio.ui.splashads.model.SplashAdsItemData
import com.facebook.FacebookSdk
import com.google.gson.Gson
import java.io.File
import java.util.Calendar

class SplashAdsLoader {

    @SuppressLint("CheckResult")
    fun requestSplashAds() {
        // Screen width and height go to the service as request parameters.
        val map: MutableMap<String, Any> = ArrayMap()
        map["screenWidth"] = ScreenUtils.getScreenWidth()
        map["screenHeight"] = ScreenUtils.getScreenHeight()

        val splashAdsService = RetrofitManager.getService(ISplashAdsDataService::class.java)
        // Request errors go to ErrorIgnorer and are dropped; exceptions inside the success handler
        // are only printed.
        splashAdsService.getSplashAdsData(map).subscribe({
            try {
                // The index is reset first so a stale index from an older response is not kept if
                // no item is selected below.
                AppPrefs.getInstance().showAdsItemIndex = -1
                deleteOldFiles()
                saveSplashAdsData(it.body)
                preloadImage(it.body)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, ErrorIgnorer)
    }

    private fun deleteOldFiles() {
        val file = File(StoragePaths.getAdsDirectory(FacebookSdk.getApplicationContext()))
        val files = file.listFiles()

        if (file.exists() && file.isDirectory) {
            // Pruning runs only when the directory holds more than three entries; with three or
            // fewer, nothing is deleted.
            if (files.size <= 3) {
                return
            }
            for (fileDir in files) {
                // Deletes entries whose modification time plus 250327040 ms is already in the
                // past.
                if (fileDir.lastModified() + 250327040L < System.currentTimeMillis()) {
                    fileDir.delete()
                }
            }
        }
    }

    fun preloadImage(data: SplashAdsData?) {
        if (data == null) {
            return
        }
        val strategy = createStrategy(data.strategy)
        val selectItem = strategy?.select(data) ?: return
        // indexOf relies on equals, so the stored index is that of the first element equal to the
        // selected item.
        val selectItemIndex = data.list.indexOf(selectItem)
        if (selectItemIndex < 0) {
            return
        }
        AppPrefs.getInstance().showAdsItemIndex = selectItemIndex
        // The file name is the MD5 of the image URL, the same name ImageDownloadTask uses, so an
        // existing file means no download is queued.
        val imagePath = File(StoragePaths.getAdsDirectory(FacebookSdk.getApplicationContext()),
                Md5Util.md5String(selectItem.imageUrl))
        if (imagePath.exists()) {
            return
        }
        FFApplication.helper.getExecutor().execute(ImageDownloadTask(selectItem))
    }

    companion object {

        // Returns the cached ad to show, or null after scheduling a new image download
        fun getCurrentAd(context: Context): SplashAdsItemData? {
            val loader = SplashAdsLoader()
            val splashAdsData = loader.loadSplashAds()
            val selectGender = AppPrefs.getInstance().selectGender
            // Takes the second element of a two-element country array and lowercases it, e.g. [x,
            // "US"] gives "us"; a null array or any other size gives "".
            val countryCode = (CountryHelper.loadCountryInfo() ?: emptyArray()).let {
                if (it.size == 2) {
                    it[1]
                } else {
                    ""
                }
            }.toLowerCase()

            // Cached data is used only if it is non-empty and was fetched for the current gender
            // and exactly this country code.
            if (splashAdsData != null && !splashAdsData.list.isNullOrEmpty() && splashAdsData.gender == selectGender && countryCode == splashAdsData.countryCode) {
                val showAdsItemIndex = AppPrefs.getInstance().showAdsItemIndex
                val item = ListUtils.getOrNull(splashAdsData.list, showAdsItemIndex)
                // The item must lie strictly between startAt and expireAt, compared against the
                // current epoch milliseconds.
                val currentTime = Calendar.getInstance().timeInMillis
                if (item != null && currentTime > item.startAt && currentTime < item.expireAt && !TextUtils.isEmpty(item.imageUrl)
                        && File(StoragePaths.getAdsDirectory(context) + Md5Util.md5String(item.imageUrl)!!).exists()) {
                    return item
                } else {
                    //data broken, re-download data
                    loader.preloadImage(splashAdsData)
                }
            }
            // Null is returned when the cached data does not match or its item is unusable.
            return null
        }
    }

    private fun saveSplashAdsData(data: SplashAdsData) {
        // loadSplashAds parses this JSON string back.
        AppPrefs.getInstance().splashAdsLocalResponse = Gson().toJson(data)
    }

    fun loadSplashAds(): SplashAdsData? {
        return try {
            // Gson yields null for a null or empty stored string, and any parse exception is
            // caught and also yields null.
            Gson().fromJson(AppPrefs.getInstance().splashAdsLocalResponse, SplashAdsData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A null strategy string gives no strategy, so preloadImage selects nothing; "order" maps to
     * RotatingStrategy and any other value to WeightedStrategy.
     */
    private fun createStrategy(strategyString: String?): SplashAdsStrategy? {
        return strategyString?.let {
            when (strategyString) {
                "order" -> RotatingStrategy()
                else -> WeightedStrategy()
            }
        }
    }
}
