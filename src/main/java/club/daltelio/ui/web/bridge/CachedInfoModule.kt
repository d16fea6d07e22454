/*
 * Answers the page with the user info string cached in AppPrefs: code 0 plus an info property when
 * it is non-empty, code 1 otherwise.
 */
package club.daltelio.ui.web.bridge

import android.text.TextUtils
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.view.TracedPage
import com.github.lzyzsd.jsbridge.CallBackFunction

/**
 * 获取用户已登录用户信息
 *
 */
class CachedInfoModule : JsHandler<String> {
    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        val appPrefs = AppPrefs.getInstance()
        val userInfo = appPrefs.userInfo
        val ffInfo = userInfo
        // TextUtils.isEmpty treats null and an empty string alike, so both give the code 1 reply.
        if (!TextUtils.isEmpty(userInfo)) {
            val response = buildResult(0, "")
            response.addProperty("info", ffInfo)
            callback?.onCallBack(response.toString())
        } else {
            callback?.onCallBack(buildResult(1, "").toString())
        }
    }
}
