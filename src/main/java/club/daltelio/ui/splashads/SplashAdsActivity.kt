/*
 * Shows a cached splash advertisement image full screen, with a skip countdown that ticks once per
 * second, and then opens MainActivity. readIntentExtras takes the SplashAdsItemData from the
 * intent, and showSplashImage loads the bitmap from the ads directory and starts postCountdown,
 * which reschedules itself each second until it reaches zero. The countdown ending, the skip
 * button, missing data or image file, and a tap on an image with no jump URL all go through
 * goToMain. A tap with a jump URL opens that URL instead. The finishing flag, set before finish(),
 * stops any pending tick from acting afterwards.
 */
package club.daltelio.ui.splashads

import android.os.Bundle
import android.graphics.BitmapFactory
import android.text.TextUtils

import butterknife.OnClick

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.statistic.user.EventTracker
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.system.Md5Util
import club.daltelio.system.StoragePaths
import club.daltelio.system.UriRouter
import club.daltelio.ui.main.MainActivity
import club.daltelio.ui.splash.presenter.ActivityContract
import club.daltelio.ui.splash.presenter.SplashPresenter2
import club.daltelio.ui.splashads.model.SplashAdsItemData
import club.daltelio.ui.splashads.preload.SplashAdsLoader

import kotlinx.android.synthetic.main.activity_splash_ads.*

import java.io.File
import java.util.Hashtable
import java.util.concurrent.TimeUnit

@EventId(eventCode = 36)
@Route(paths = ["/splash_ads"])
class SplashAdsActivity : BaseMVPActivity<ActivityContract.Presenter>(), ActivityContract.View2 {

    private val adHelper = SplashAdsLoader()

    private var itemData: SplashAdsItemData? = null

    /**
     * Set by goToMain and by the jump-URL path before finish(), so countdown ticks that were
     * already posted return without acting.
     */
    private var finishing: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so its window setup comes before whatever the base class
        // does there.
        requestNoTitleFullscreen()
        super.onCreate(savedInstanceState)
        setImmersiveFlags()
        presenter.attachActivity(this)
    }

    override fun readIntentExtras() {
        super.readIntentExtras()
        // Missing or wrongly typed data sends the user straight to MainActivity.
        intent.getSerializableExtra("data")?.let {
            if (it is SplashAdsItemData) {
                itemData = it
                showSplashImage(it)
                // After the current ad is displayed, passes the loader's splash ad data to
                // preloadImage.
                adHelper.preloadImage(adHelper.loadSplashAds())
                return
            }
        }
        goToMain()
    }

    override fun onInitViews() {
        super.onInitViews()
        container.setTag(R.id.module_id, 1)
    }

    override fun onPostInit() {
        super.onPostInit()
        setStatusBarEnabled(false)
    }

    private fun showSplashImage(itemData: SplashAdsItemData) {
        // The cached image is named by the MD5 of its URL inside the ads directory; if that file
        // is absent, the ad is skipped.
        val picPath =
                StoragePaths.getAdsDirectory(FFApplication.helper.context) + Md5Util.md5String(itemData.imageUrl)!!
        val absFile = File(picPath)

        if (absFile.exists()) {
            val bmp = BitmapFactory.decodeFile(absFile.absolutePath)
            splash_ads_image.setImageBitmap(bmp)

            val skipString = skip.text.toString()
            skip.text = String.format("%s %d", skipString, itemData.showSeconds)
            // With showSeconds = 3, the label first shows 3, later ticks show 2, 1 and 0, and the
            // tick holding 0 calls goToMain about three seconds in.
            postCountdown(skipString, itemData.showSeconds - 1)

            EventTracker.trackImpression(this)
        } else {
            goToMain()
        }
    }

    private fun postCountdown(skipString: String, second: Int) {
        TaskRunner.runNowOrPostDelayed(
                Runnable {
                    if (finishing || isFinishing) {
                        return@Runnable
                    }
                    // The next tick is scheduled before the label is updated, so the label shows
                    // the value this tick was given.
                    if (second < 1) {
                        goToMain()
                    } else {
                        postCountdown(skipString, second - 1)
                    }
                    skip.text = String.format("%s %d", skipString, second)
                }, 1000L, TimeUnit.MILLISECONDS
        )
    }

    private fun goToMain() = with(this@SplashAdsActivity) {
        MainActivity.start(this@SplashAdsActivity)
        finishing = true
        finish()
    }

    @OnClick(R.id.skip)
    fun onClickSkipBtn() {
        EventTracker.trackEvent(skip, 1, this)
        goToMain()
    }

    @OnClick(R.id.splash_ads_image)
    fun onClickSplashAdsImage() = with(itemData?.jumpUrl) {
        // Inside this with block, this is the jump URL; a null or empty URL falls back to
        // MainActivity.
        if (TextUtils.isEmpty(this)) {
            goToMain()
        } else {
            EventTracker.trackEvent(skip, 2, this@SplashAdsActivity,
                Hashtable<String, Any>().apply { this["jump"] = itemData?.jumpUrl!! })
            // Set before opening the URL so the countdown cannot also launch MainActivity.
            finishing = true
            UriRouter.openUrl(this@SplashAdsActivity, itemData?.jumpUrl)
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_splash_ads

    override fun createPresenter(): ActivityContract.Presenter = SplashPresenter2(this)

    override fun shouldUseStatusBarLayout(): Boolean = false

    override fun shouldReportFinish(): Boolean = false

    companion object
}
