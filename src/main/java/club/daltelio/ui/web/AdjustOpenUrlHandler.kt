/*
 * Bridge entry that defers the page's URL string to an AdjustOpenUrlTask through TaskRunner and
 * returns at once.
 */
package club.daltelio.ui.web

import club.daltelio.baselibrary.utils.TaskRunner
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction

internal object AdjustOpenUrlHandler : BridgeHandler {

    override fun handler(data: String?, function: CallBackFunction?) {
        TaskRunner.post(AdjustOpenUrlTask(data))
    }
}
