/*
 * Service that pushes pending stats from NativeStatQueue and StatEventManager when its task is
 * removed or it is destroyed. It then sleeps 2 seconds on the callback thread to give the flushes
 * time. It cannot be bound and is not restarted after being killed.
 */
package club.daltelio.baselibrary.statistic

import android.app.Service
import android.content.Intent
import android.os.IBinder
import club.daltelio.baselibrary.log.XlogManager

/**
 * Flushes the pending statistics when the service is destroyed or its task is removed.
 */
class StatService : Service() {

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    return Service.START_NOT_STICKY
  }

  override fun onTaskRemoved(rootIntent: Intent?) {
    flushAndWait()
    super.onTaskRemoved(rootIntent)
  }

  override fun onDestroy() {
    flushAndWait()
    super.onDestroy()
  }

  override fun onBind(intent: Intent?): IBinder? {
    return null
  }

  private fun flushAndWait() {
    NativeStatQueue.flush()
    StatEventManager.flush()
    try {
      Thread.sleep(2000)
    } catch (e: Exception) {
      XlogManager.logInfo("stat_shut", e.message)
      e.printStackTrace()
    }
  }
}
