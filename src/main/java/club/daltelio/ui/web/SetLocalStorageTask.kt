/*
 * Writes the page's storage string into AppPrefs cookie storage, unchanged.
 */
package club.daltelio.ui.web

import club.daltelio.baselibrary.utils.AppPrefs

internal class SetLocalStorageTask(private val data: String?) : Runnable {

    override fun run() {
        AppPrefs.getInstance().setCookieStorage(data)
    }
}
