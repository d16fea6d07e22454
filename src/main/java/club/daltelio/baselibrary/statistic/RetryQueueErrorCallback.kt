/*
 * Error consumer that puts a failed batch back onto NativeStatQueue's queue.
 */
package club.daltelio.baselibrary.statistic

import io.reactivex.functions.Consumer
import java.util.Hashtable
import java.util.Vector

internal class RetryQueueErrorCallback internal constructor(private val queue: Vector<Hashtable<String, Any>>) : Consumer<Throwable?> {
    override fun accept(throwable: Throwable?) {
        // Counts 0 to 4 re-queue the batch. From the sixth failure on, the counter is at least 5,
        // so failed batches are dropped.
        if (NativeStatQueue.failureCount < 5) {
            NativeStatQueue.eventQueue.addAll(queue)
        }
        NativeStatQueue.failureCount++
    }
}
