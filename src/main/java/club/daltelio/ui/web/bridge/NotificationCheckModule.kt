/*
 * Answers the page with the system's notification-enabled flag as the bare string true or false,
 * without the result wrapper the other handlers use.
 */
package club.daltelio.ui.web.bridge

import android.support.v4.app.NotificationManagerCompat
import club.daltelio.baselibrary.view.TracedPage
import com.github.lzyzsd.jsbridge.CallBackFunction

/**
 * 检查通知权限是否开启
 * 获取消息通知开启状态（开启或关闭）
 */
class NotificationCheckModule : JsHandler<String> {
    override fun handle(baseView: TracedPage, data: String?, callback: CallBackFunction?) {
        val notificationEnabled = NotificationManagerCompat.from(baseView.context).areNotificationsEnabled()
        callback?.onCallBack(notificationEnabled.toString())
    }
}
