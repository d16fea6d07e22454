/*
 * Base for screens that host a React Native root view on top of the MVP base activity. onCreate
 * builds the root view before the base onCreate sequence, so it exists during layout setup and the
 * base hooks. It calls initReactView only after that whole sequence has finished. Subclasses
 * supply the root view, the initial properties and the instance manager, and store the manager
 * through setReactInstanceManager.
 */
package club.daltelio.baselibrary.view

import android.os.Bundle

import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler

import club.daltelio.baselibrary.BaseContract

/**
 * 接入RN的基类
 */
abstract class BaseReactNativeActivity<P : BaseContract.Presenter<*>> : BaseMVPActivity<P>(), DefaultHardwareBackBtnHandler {
    private var reactInstanceManager: ReactInstanceManager? = null
    protected var rootView: ReactRootView? = null

    /**
     * Return whether react native's component is loaded from asset or file.
     */
    enum class BundleSource {
        ASSET,
        FILE
    }

    protected fun setReactInstanceManager(reactInstanceManager: ReactInstanceManager?) {
        this.reactInstanceManager = reactInstanceManager
    }

    protected fun getReactInstanceManager2(): ReactInstanceManager? {
        return reactInstanceManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so base hooks such as setContentLayout can already use
        // it.
        rootView = createRootView()
        super.onCreate(savedInstanceState)
        initReactView()
    }

    override fun invokeDefaultOnBackPressed() {
        // Called by React Native when JavaScript does not handle back; it falls through to the
        // default back handling.
        super.onBackPressed()
    }

    /**
     * 以下4个函数由子类重写
     */
    protected abstract fun initReactView()

    protected abstract fun createRootView(): ReactRootView?

    protected abstract fun getInitialProperties(): Bundle?

    protected abstract fun createReactInstanceManager(): ReactInstanceManager?

}
