/*
 * Saves the page's gender into AppPrefs and raises isUpdateGender only when the stored value
 * actually changes.
 */
package club.daltelio.ui.web

import club.daltelio.baselibrary.utils.AppPrefs

internal class ChangeGenderTask(private val data: String?) : Runnable {

    override fun run() {
        // If "male" is stored and the page sends "male", nothing is written; if it sends "female",
        // both fields are set.
        if (AppPrefs.getInstance().selectGender != data) {
            AppPrefs.getInstance().selectGender = data
            AppPrefs.getInstance().isUpdateGender = true
        }
    }
}
