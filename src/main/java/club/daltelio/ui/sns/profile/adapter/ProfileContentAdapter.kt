/*
 * Adapter for the profile content list that can show three kinds of rows and can replace its rows
 * with an empty-state prompt view.
 */
package club.daltelio.ui.sns.profile.adapter

import android.view.View
import club.daltelio.baselibrary.widget.recyclerview.MultiTypeAdapter
import club.daltelio.ui.sns.profile.viewholders.SnsUserCenterListPhotoViewHolderCreator
import club.daltelio.ui.sns.profile.viewholders.SnsUserCenterPhotosViewHolderCreator
import club.daltelio.ui.sns.profile.viewholders.SnsUserCenterVideoViewHolderCreator

internal class ProfileContentAdapter : MultiTypeAdapter() {

    /**
     * All three creators are registered in the initializer, so the adapter knows every row type
     * before any data is added to it.
     */
    init {
        typeManager
            .register(SnsUserCenterPhotosViewHolderCreator())
            .register(SnsUserCenterVideoViewHolderCreator())
            .register(SnsUserCenterListPhotoViewHolderCreator())
    }

    /**
     * Empties the list and shows the given prompt in its place.
     */
    fun showEmptyPrompt(prompt: View) {
        // Clearing comes first so old rows never show next to the prompt; nothing in this class
        // hides the prompt again.
        clearData()
        prompt.visibility = View.VISIBLE
    }
}
