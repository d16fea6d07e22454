/*
 * Answers a bridge call asking whether an app package is installed: the JSON payload is parsed
 * into a PackageName, checked through AppInstallChecker, and a result code goes back through the
 * callback.
 */
package club.daltelio.ui.web.bridge

import club.daltelio.baselibrary.model.PackageName
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.view.TracedPage
import club.daltelio.system.AppInstallChecker
import com.blankj.utilcode.util.Utils
import com.github.lzyzsd.jsbridge.CallBackFunction

class AppInstalledHandler : JsHandler<String> {

    fun checkAppInstalled(baseView: TracedPage, mwsbPackage: String?, bridgeCallback: CallBackFunction?) {
        // If parsing gives null, the interpolated name below becomes the text "null", and that
        // name is checked.
        val packageName: PackageName? = JsonUtils.getInstance().fromJsonClass(mwsbPackage, PackageName::class.java)
        // 0 when the package is installed, 1 otherwise
        val result = AppInstallChecker.isPackageInstalled(Utils.getApp(), "${packageName?.packageName}").not().compareTo(false)
        // Nothing is sent when no callback was given.
        bridgeCallback?.onCallBack(buildResult(result, "").toString())
    }

    /**
     * The page argument is passed on but unused.
     */
    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) = checkAppInstalled(baseView, data, callback)
}
