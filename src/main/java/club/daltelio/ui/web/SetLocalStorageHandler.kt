/*
 * Bridge entry that posts the page's storage string to a SetLocalStorageTask through TaskRunner
 * instead of handling it inline.
 */
package club.daltelio.ui.web

import club.daltelio.baselibrary.utils.TaskRunner
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction

internal object SetLocalStorageHandler : BridgeHandler {
    override fun handler(data: String?, callback: CallBackFunction?) {
        TaskRunner.post(SetLocalStorageTask(data))
    }
}
