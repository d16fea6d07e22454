/*
 * JobService that does the same flush as StatService when its task is removed or it is destroyed,
 * but waits only 1 second. It never does job work.
 */
package club.daltelio.baselibrary.statistic

import android.annotation.TargetApi
import android.app.Service
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.os.Build
import club.daltelio.baselibrary.log.XlogManager

@TargetApi(Build.VERSION_CODES.O)
class StatServiceCompact : JobService() {

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    return Service.START_NOT_STICKY
  }

  /**
   * Returning false tells the system the job has already finished.
   */
  override fun onStartJob(params: JobParameters?): Boolean {
    return false
  }

  /**
   * Returning false asks the system not to reschedule a stopped job.
   */
  override fun onStopJob(params: JobParameters?): Boolean {
    return false
  }

  override fun onTaskRemoved(rootIntent: Intent?) {
    flushAndWait()
    super.onTaskRemoved(rootIntent)
  }

  override fun onDestroy() {
    flushAndWait()
    super.onDestroy()
  }

  companion object

  private fun flushAndWait() {
    NativeStatQueue.flush()
    StatEventManager.flush()
    try {
      Thread.sleep(1000)
    } catch (e: Exception) {
      XlogManager.logInfo("statc_shut", e.message)
      e.printStackTrace()
    }
  }
}
