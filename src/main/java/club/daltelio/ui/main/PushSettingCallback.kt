/*
 * When invoked, sets the stored cartFreeGiftStatus flag; MainActivity passes it to the free-gift
 * popup.
 */
package club.daltelio.ui.main

import club.daltelio.baselibrary.utils.AppPrefs

internal object PushSettingCallback : () -> Unit {
    override fun invoke() {
        setPushEnabled()
    }

    private fun setPushEnabled() {
        AppPrefs.getInstance().cartFreeGiftStatus = true
    }
}
