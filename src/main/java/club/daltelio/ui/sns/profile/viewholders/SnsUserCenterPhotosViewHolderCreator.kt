/*
 * Matches only SnsNote items with noteType 1 and creates the profile photo holder for them; other
 * note types are not matched by this creator.
 */
package club.daltelio.ui.sns.profile.viewholders

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewTypeCreator
import club.daltelio.ui.sns.index.model.SnsNote

class SnsUserCenterPhotosViewHolderCreator : ViewTypeCreator<SnsNote> {
  override fun isForViewType(item: Any, viewType: Int): Boolean {
    return item is SnsNote && item.noteType == 1
  }

  override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<SnsNote> {
    return SnsUserCenterPhotosViewHolder(parent)
  }
}
