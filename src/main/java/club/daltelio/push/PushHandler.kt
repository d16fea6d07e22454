/*
 * Turns an incoming push payload, given as a string map, into a shown notification and an arrival
 * event. handlePush filters in order: payloads whose data parses to the ReceiverPush action, then
 * msg_id repeats seen within a day, then payloads without a jumpto URL. The seen-id list is a JSON
 * array in AppPrefs, rewritten on each push carrying msg_id. Survivors become a NotificationInfo
 * shown by PushNotifier, then reportArrival records them.
 */
package club.daltelio.push

import android.content.Context
import android.text.TextUtils
import club.daltelio.baselibrary.log.XlogManager
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.AppPrefs
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.push.model.NotificationInfo
import club.daltelio.server.ParseMessage
import java.util.Hashtable
import org.json.JSONArray
import org.json.JSONObject

object PushHandler {

    fun handlePush(context: Context, push: Map<String, String>?) {
        if (push == null) return
        val data = if (push.containsKey("data")) push["data"] else null
        if (!TextUtils.isEmpty(data)) {
            val message = JsonUtils.getInstance().fromJsonClass(data, ParseMessage::class.java)
            if (message != null) {
                if (message.action == "club.daltelio.ReceiverPush") return
            }
        }
        val pushId = if (push.containsKey("push_id")) push["push_id"] else null
        var isHasReceived = false
        // Holds any failure from the dedup block for logging afterwards; a failure still lets the
        // push through unless a duplicate was already found.
        var message: Throwable? = null
        // Drop duplicate pushes: remember message ids received within the last day
        try {
            var msgIds = JSONArray()
            try {
                // Unreadable stored JSON falls back to an empty list, so the id counts as new.
                msgIds = JSONArray(AppPrefs.getInstance().getPushMsgIds())
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            val needSaveIds = JSONArray()
            // Pushes without msg_id skip dedup and leave the stored list untouched.
            if (push.containsKey("msg_id")) {
                val msgId = push["msg_id"]
                for (i in 0 until msgIds.length()) {
                    val curObj = msgIds.getJSONObject(i)
                    val time = curObj.getLong("time")
                    val curMsgId = curObj.getString("msgId")
                    // one day in milliseconds
                    val expireTime = 86400000L
                    // Entries a day old or more are dropped, pruning the list; the same id stored
                    // 25 hours ago is therefore no match and the push shows again.
                    if (System.currentTimeMillis() - time >= expireTime) continue
                    // A fresh match is not kept here; the append below stores it with the current
                    // time, so each repeat restarts its one-day window.
                    if (curMsgId == msgId && System.currentTimeMillis() - time < expireTime) {
                        isHasReceived = true
                    } else {
                        needSaveIds.put(curObj)
                    }
                }

                val newMsgObj = JSONObject()
                newMsgObj.put("time", System.currentTimeMillis())
                newMsgObj.put("msgId", msgId)
                needSaveIds.put(newMsgObj)
                AppPrefs.getInstance().setPushMsgId(needSaveIds.toString())
            }
        } catch (e: Throwable) {
            message = e
        }

        if (message != null) {
            XlogManager.e("push_handle", message.message)
            message.printStackTrace()
        }

        if (isHasReceived) return

        val title = if (push.containsKey("title")) push["title"] else null
        val pushUrl = if (push.containsKey("jumpto")) push["jumpto"] else null
        val imageUrl = if (push.containsKey("image_url")) push["image_url"] else null
        val body = if (push.containsKey("alert")) push["alert"] else null
        val largeIcon = if (push.containsKey("large_icon_url")) push["large_icon_url"] else null
        // Without a jumpto URL nothing is shown or reported, though the msg_id was already
        // recorded.
        if (StringUtils.isEmpty(pushUrl)) return

        val info = NotificationInfo()
        info.title = title
        info.pushUrl = pushUrl
        info.messageBody = body
        info.imageUrl = imageUrl
        info.pushId = pushId
        info.largeIcon = largeIcon
        AppPrefs.getInstance().setParseUrl(pushUrl)
        PushNotifier.show(context, info)
        reportArrival(pushId, pushUrl)
    }

    /**
     * Records a push_arrive event only for a non-empty pushId, adding url when present, and
     * flushes right after recording.
     */
    private fun reportArrival(pushId: String?, urlPush: String?) {
        if (!TextUtils.isEmpty(pushId)) {
            val msginfo = Hashtable<String, String?>()
            msginfo["mid"] = "1"
            msginfo["et"] = "push_arrive"
            if (!TextUtils.isEmpty(urlPush)) {
                msginfo["url"] = urlPush
            }
            msginfo["pushid"] = pushId!!
            StatEventManager.recordEvent(msginfo)
            StatEventManager.flush()
        }
    }
}
