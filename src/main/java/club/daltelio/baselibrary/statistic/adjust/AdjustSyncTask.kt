/*
 * Runnable that retries the Adjust ad ID sync each time it is posted.
 */
package club.daltelio.baselibrary.statistic.adjust

internal object AdjustSyncTask : Runnable {

    override fun run() {
        AdjustTracker.syncAdid()
    }
}
