/*
 * Builds and posts a system notification for a push message, tapping which opens DeepLinkActivity
 * with the push URL. Optional large-icon and big-picture images are downloaded asynchronously.
 * Each download callback updates the shared builder and its own done flag, then calls
 * notificationInternal. That method posts the notification and reports download timings only once
 * both flags are true, so the notification waits for every requested image, whether it loaded or
 * failed. With no images the notification is posted at once and no timings are reported.
 */
package club.daltelio.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import club.daltelio.R
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.utils.CrashLogger
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.main.DeepLinkActivity
import club.daltelio.push.model.NotificationInfo
import club.daltelio.system.ShareImageHelper
import java.util.Hashtable

object PushNotifier {
    /**
     * Both start true so a push without that image never blocks posting; show() sets one false
     * only when that image is requested.
     */
    private var largeIconDone = true
    private var bigImageDone = true

    /**
     * -1 marks "not measured"; reportImageTimings only sends a duration that comes out positive.
     */
    private var largeIconStart = -1L
    private var largeIconEnd = -1L
    private var bigImageStart = -1L
    private var bigImageEnd = -1L

    fun show(context: Context, notificationInfo: NotificationInfo) {
        val title = notificationInfo.title
        val messageBody = notificationInfo.messageBody
        val pushUrl = notificationInfo.pushUrl
        val pushId= notificationInfo.pushId
        val imageUrl = notificationInfo.imageUrl
        val largeIcon = notificationInfo.largeIcon
        // The time in seconds serves as notification id, PendingIntent request code and channel
        // suffix, so each push gets its own PendingIntent and channel.
        val id = (System.currentTimeMillis() / 1000).toInt()
        val title2 = if (TextUtils.isEmpty(title)) "Sample Store" else title
        val content2 = if (TextUtils.isEmpty(messageBody)) context.resources.getString(R.string.notification_default_content) else messageBody
        val intent = Intent(context, DeepLinkActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("click", true)
        // A push URL that fails to parse is logged, and the intent is sent without data while
        // still carrying the URL as the "jumpto" extra.
        try {
            intent.data = Uri.parse(pushUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (pushId != null) intent.putExtra("push_id", pushId)
        intent.putExtra("jumpto", pushUrl)

        // FLAG_ONE_SHOT makes the tap intent usable once.
        val pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT)
        val notificationManager = context.
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        var channelId : String?= null
        // From Android O each push gets its own low-importance channel; older versions have no
        // channel, so an empty id is passed and the builder does not use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "channel_" + id
            notificationManager.createNotificationChannel(
                    NotificationChannel(channelId, "channel_name_" + id,
                            NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notificationBuilder = NotificationCompat.Builder(context, channelId ?: "")
                .setSmallIcon(R.drawable.ic_status)//设置通知小ICON
                .setContentTitle(title2)
                .setContentText(content2)
                .setColorized(true)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.color_ea3942))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        // The callbacks read these flags when they run, to decide whether BigTextStyle is still
        // needed.
        var needLargeIcon = false
        var needBigImage = false
        // Marks the large icon as pending before the load starts, so the big-image callback cannot
        // post the notification without it.
        if (StringUtils.isNotEmpty(largeIcon)) {
            largeIconDone = false
            needLargeIcon = true
            largeIconStart = System.currentTimeMillis()
            ShareImageHelper.getInstance().loadBitmap(context, largeIcon, object : ShareImageHelper.BitmapLoadListener {
                override fun onSuccess(bitmap: Bitmap) {
                    largeIconEnd = System.currentTimeMillis()
                    notificationBuilder.setLargeIcon(bitmap) //通知左侧显示图片

                    largeIconDone = true
                    //如果没有大图，就添加BigText，否则的话在stylebuilder中添加
                    if (!needBigImage) {
                        // When a big picture is also requested, its callback sets BigPictureStyle,
                        // so text style is added here only when there is none.
                        buildBigTextStyle(title2, content2, notificationBuilder)
                    }
                    // Posts only if the big-image load has already finished or was never
                    // requested.
                    notificationInternal(context, notificationInfo, notificationManager, id, notificationBuilder.build())
                }

                override fun onFailure() {
                    CrashLogger.logThrowable(Throwable("push download image failed"))
                    largeIconEnd = System.currentTimeMillis()
                    if (!needBigImage) {
                        buildBigTextStyle(title2, content2, notificationBuilder)
                    }

                    largeIconDone = true
                    notificationInternal(context, notificationInfo, notificationManager, id, notificationBuilder.build())
                }
            })

        }

        // Runs after the large-icon request, so both done flags are false before either download
        // can finish.
        if (StringUtils.isNotEmpty(imageUrl)) {
            needBigImage = true
            bigImageDone = false
            bigImageStart = System.currentTimeMillis()
            ShareImageHelper.getInstance().loadBitmap(context, imageUrl, object : ShareImageHelper.BitmapLoadListener {
                override fun onSuccess(bitmap: Bitmap) {
                    //大图标添加BigPictureStyle就够了，不用再添加BigTextStyle
                    val bigPictureStyle: NotificationCompat.BigPictureStyle = NotificationCompat.BigPictureStyle()
                    //添加大图标后，折叠前的TEXT Content
                    bigPictureStyle.setBigContentTitle(title2)
                    //折叠前通知左侧的简要信息，后边有...
                    bigPictureStyle.setSummaryText(content2)
                    bigPictureStyle.bigPicture(bitmap)
                    // Replaces any BigTextStyle set by the large-icon callback, since the picture
                    // style carries the title and content itself.
                    notificationBuilder.setStyle(bigPictureStyle)

                    bigImageEnd = System.currentTimeMillis()
                    bigImageDone = true
                    notificationInternal(context, notificationInfo, notificationManager, id, notificationBuilder.build())
                }

                override fun onFailure() {
                    bigImageEnd = System.currentTimeMillis()
                    CrashLogger.logThrowable(Throwable("push download image failed"))
                    //图片下载失败，没有加载largeIcon,就添加TextStyle
                    if (!needLargeIcon) {
                        // Falls back to text style only without a large icon, because that
                        // callback adds text style whenever no big image is requested.
                        buildBigTextStyle(title2, content2, notificationBuilder)
                    }

                    bigImageDone = true
                    notificationInternal(context, notificationInfo, notificationManager, id, notificationBuilder.build())
                }
            })
        }

        // With no images requested the notification is posted directly, without
        // notificationInternal or timing reports.
        if (!needBigImage && !needLargeIcon) {
            buildBigTextStyle(title2, content2, notificationBuilder)
            try {
                notificationManager.notify(id, notificationBuilder.build())
            } catch (ex: Throwable) {
                CrashLogger.logThrowable(ex)
            }
        }
    }

    /**
     * Lets other code mark this download finished, so notificationInternal no longer waits on it.
     */
    fun setLargeIconDone(done: Boolean) {
        largeIconDone = done
    }

    fun setBigImageDone(done: Boolean) {
        bigImageDone = done
    }

    fun setLargeIconEnd(time: Long) {
        largeIconEnd = time
    }

    fun setBigImageEnd(time: Long) {
        bigImageEnd = time
    }

    private fun reportImageTimings(notificationInfo: NotificationInfo) {
        // For example, a start of 1000 and an end of 1450 give a duration of 450 ms; an unfinished
        // or unrequested load leaves the value at zero or below, so it is not sent.
        val largeIconDuration = largeIconEnd - largeIconStart
        val bigImageDuration = bigImageEnd - bigImageStart
        val pushId = notificationInfo.pushId
        val largeIcon = notificationInfo.largeIcon
        val imageUrl = notificationInfo.imageUrl
        // Each image sends its own "push_image" event, tagged "large_icon" or "big_image", and
        // flushes it straight away.
        if (largeIconDuration > 0) {
            val event = Hashtable<String, Any?>()
            event["mid"] = "1"
            event["et"] = "push_image"
            if (!TextUtils.isEmpty(largeIcon)) event["url"] = largeIcon
            if (pushId != null) event["pushid"] = pushId
            event["dur"] = largeIconDuration
            event["info"] = "large_icon"
            StatEventManager.recordEvent(event)
            StatEventManager.flush()
        }
        if (bigImageDuration > 0) {
            val event = Hashtable<String, Any?>()
            event["mid"] = "1"
            event["et"] = "push_image"
            if (!TextUtils.isEmpty(imageUrl)) event["url"] = imageUrl
            if (pushId != null) event["pushid"] = pushId
            event["dur"] = bigImageDuration
            event["info"] = "big_image"
            StatEventManager.recordEvent(event)
            StatEventManager.flush()
        }
    }

    /**
     * Shows the full title and content when the notification is expanded.
     */
    private fun buildBigTextStyle(title2: String?, content2: String?, notificationBuilder: NotificationCompat.Builder) {
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(title2)
                .bigText(content2)
        notificationBuilder.setStyle(bigTextStyle)
    }

    private fun notificationInternal(context: Context, notificationInfo: NotificationInfo, mNotifyMgr: NotificationManager, id: Int, notification: Notification?) {
         // The callback that finishes second is the one that posts; the first one to finish
         // returns without doing anything.
         if (largeIconDone && bigImageDone) {
            try {
                reportImageTimings(notificationInfo)
                mNotifyMgr.notify(id, notification)
            } catch (ex: Throwable) {
                CrashLogger.logThrowable(ex)
            }
        }
    }
}
