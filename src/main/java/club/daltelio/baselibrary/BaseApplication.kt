/*
 * Application base that records the default locale and installs MultiDex on attach, then on
 * creation sets up Fresco with downsampling and a shared refresh footer, turns off utilcode
 * logging and registers an activity tracker. The companion's instance is assigned in
 * attachBaseContext, so it can be read from that point on. Subclasses may override
 * registerCallbacks, and must call super to keep the tracker and Utils.init.
 */
package club.daltelio.baselibrary

import android.content.Context
import android.support.multidex.MultiDex
import club.daltelio.baselibrary.statistic.ActivityTracker
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.evdenor.manager.PIOApplication
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.Locale

open class BaseApplication : PIOApplication() {

    private var locale: String = ""

    override fun attachBaseContext(base: Context) {
        // Read before super runs, so the stored value is the default locale at attach time.
        locale = Locale.getDefault().toString()
        super.attachBaseContext(base)
        MultiDex.install(this)
        instance = this
    }

    fun getLocale(): String = locale

    override fun onCreate() {
        super.onCreate()

        initBeforeFresco()

        initFresco()
        initAfterFresco()
        initRefreshFooter()

        //switches a utilcode setting off
        LogUtils.getConfig().setLogSwitch(false)

        registerCallbacks()
    }

    private fun initBeforeFresco() {

    }

    private fun initAfterFresco() {

    }

    /**
     * smartRefresh 指定统一的 footer
     */
    private fun initRefreshFooter() {
        SmartRefreshLayout.setDefaultRefreshFooterCreator(FooterFactory)
    }

    protected open fun registerCallbacks() {
        registerActivityLifecycleCallbacks(ActivityTracker)
        Utils.init(this)
    }

    private fun initFresco() {
        val config = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .build()

        Fresco.initialize(this, config)
    }

    companion object {

        /**
         * Assigned in attachBaseContext, and reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: BaseApplication

        var isInitialized = false
    }
}
