/*
 * Relaunches the whole app through AppUtils.relaunchApp whenever it runs.
 */
package club.daltelio.ui.debug

internal object RestartAppRunnable : Runnable {
    override fun run() {
        com.blankj.utilcode.util.AppUtils.relaunchApp()
    }
}
