/*
 * Reports whether the app's notifications are enabled, wrapped in the usual result object with
 * code 0 and a boolean isEnabled property, so this reply never signals failure.
 */
package club.daltelio.ui.web.bridge

import android.support.v4.app.NotificationManagerCompat
import club.daltelio.baselibrary.view.TracedPage
import com.github.lzyzsd.jsbridge.CallBackFunction

/**
 * 获取消息通知开启状态（开启或关闭）
 */
class NotificationStatusModule : JsHandler<String> {

    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        val notificationEnabled = NotificationManagerCompat.from(baseView.context).areNotificationsEnabled()
        val response = buildResult(0, "")
        response.addProperty("isEnabled", notificationEnabled)
        callback?.onCallBack(response.toString())
    }
}
