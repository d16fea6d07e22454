/*
 * Decides where the app goes at launch and then closes itself. onCreate checks three cases in
 * order. If MainActivity is already in the stack, it just finishes. If SplashAdsLoader holds an
 * ad, it opens the ad screen. On a first install, it opens language and gender setup. Otherwise
 * MainActivity opens after a one-second wait, unless back was pressed first.
 */
package club.daltelio.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import club.daltelio.baselibrary.statistic.EventId
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.rn.update.RnUpdater
import club.daltelio.ui.main.MainActivity
import club.daltelio.ui.splash.presenter.ActivityContract
import club.daltelio.ui.splash.presenter.SplashPresenter2
import club.daltelio.ui.splashads.SplashAdsActivity
import club.daltelio.ui.splashads.model.SplashAdsItemData
import club.daltelio.ui.splashads.preload.SplashAdsLoader
import java.io.Serializable
import java.util.concurrent.TimeUnit

@EventId(eventCode = 35)
class SplashActivity : BaseMVPActivity<ActivityContract.Presenter>(), ActivityContract.View2 {
    /**
     * Overwritten from the first-install flag in onCreate before it is read; the early-return
     * paths leave it at true, unread.
     */
    private var languageSelected = true

    override fun getLayoutId(): Int = 0

    override fun shouldUseStatusBarLayout(): Boolean = false

    override fun shouldReportFinish(): Boolean = false

    override fun createPresenter(): ActivityContract.Presenter = SplashPresenter2(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        RnUpdater.checkUpdate();
        super.onCreate(savedInstanceState)

        // the main screen is already running, so the splash is not needed
        if (com.blankj.utilcode.util.ActivityUtils.isActivityExistsInStack(MainActivity::class.java)) {
            finish()
            return
        }

        // An ad takes priority: the presenter is never attached, and neither setup nor
        // MainActivity is started from here.
        if (showAdIfAvailable()) {
            return
        }

        (presenter as ActivityContract.Presenter).attachActivity(this)
        statistic.onNetworkEnd()
        // True only on first install, which sends the user to setup instead of MainActivity.
        languageSelected = AppPrefs.getInstance().isFirstInstall
        // on first install the user picks language and gender first
        if (languageSelected) {
            startActivity(Intent(this, LanguageGenderSettingActivity::class.java))
            finish()
        } else {
            goToMainWithDelay()
        }
        registerPreDrawListener()
    }

    private fun showAdIfAvailable(): Boolean {
        SplashAdsLoader.getCurrentAd(this)?.let {
            openSplashAds(it)
            return true
        }
        return false
    }

    private fun openSplashAds(data: SplashAdsItemData) {
        val intent = Intent(this, SplashAdsActivity::class.java)
        // The cast picks the Serializable overload of putExtra; the ad travels under the key data.
        intent.putExtra("data", data as Serializable)
        startActivity(intent)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    private fun goToMainWithDelay() {
        TaskRunner.runNowOrPostDelayed({
            // Back pressed during the 1000 ms wait calls finish, so isFinishing is true here and
            // MainActivity is not opened.
            if (!isFinishing && !isDestroyed) {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }
        }, SPLASH_WAIT_TIME, TimeUnit.MILLISECONDS)
    }

    companion object {
        private val SPLASH_WAIT_TIME: Long = 1000
    }
}
