/*
 * Adapts Play Core install-state updates to a Kotlin lambda, passing each state unchanged to the
 * callback.
 */
package club.daltelio.ui.update

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener

internal class InstallStateListener(
    private val callback: (InstallState) -> Unit
) : InstallStateUpdatedListener {

    override fun onStateUpdate(state: InstallState) {
        callback(state)
    }
}
