/*
 * Bridge entry that hands the page's gender string to a ChangeGenderTask posted through
 * TaskRunner.
 */
package club.daltelio.ui.web

import club.daltelio.baselibrary.utils.TaskRunner
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction

internal object ChangeGenderHandler : BridgeHandler {

    override fun handler(data: String?, callback: CallBackFunction?) {
        TaskRunner.post(ChangeGenderTask(data))
    }
}
