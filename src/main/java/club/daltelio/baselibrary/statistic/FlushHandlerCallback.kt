/*
 * Runs one flush attempt for StatEventManager. It uploads the event buffer only when the buffer
 * holds events and the network is available; otherwise the call does nothing.
 */
package club.daltelio.baselibrary.statistic

import android.os.Handler
import android.os.Message
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.utils.NetworkUtils

internal object FlushHandlerCallback : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        if (StatEventManager.eventBuffer.isNotEmpty()) {
            if (NetworkUtils.isNetworkAvailable(BaseApplication.instance)) {
                StatEventManager.uploadWhenOnline()
            }
        }
        // Returning true marks the message as handled, so the Handler's own handleMessage is not
        // called.
        return true
    }
}
