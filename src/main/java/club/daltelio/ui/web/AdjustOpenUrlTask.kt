/*
 * Passes a URL string from the web page to Adjust as an opened deep link, and logs any parse or
 * SDK failure.
 */
package club.daltelio.ui.web

import android.net.Uri

import com.adjust.sdk.Adjust
import club.daltelio.baselibrary.log.XlogManager

internal class AdjustOpenUrlTask(private val data: String?) : Runnable {

    override fun run() {
        try {
            Adjust.appWillOpenUrl(Uri.parse(data))
        } catch (e: Exception) {
            XlogManager.logInfo("adjust_open_url", e.message + data)
            e.printStackTrace()
        }
    }
}
