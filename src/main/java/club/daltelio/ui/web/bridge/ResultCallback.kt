/*
 * Callback that reports only whether an operation succeeded or failed, with no data.
 */
package club.daltelio.ui.web.bridge

interface ResultCallback {


    fun onSuccess()

    fun onFailure()
}
