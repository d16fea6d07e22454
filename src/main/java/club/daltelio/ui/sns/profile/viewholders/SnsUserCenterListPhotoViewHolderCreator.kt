/*
 * Matches any List item, whatever its element type or the viewType, and creates the two-thumbnail
 * row holder. Because the element type is not checked, such lists must hold SnsNote.
 */
package club.daltelio.ui.sns.profile.viewholders

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewTypeCreator
import club.daltelio.ui.sns.index.model.SnsNote

class SnsUserCenterListPhotoViewHolderCreator : ViewTypeCreator<List<SnsNote>> {
  override fun isForViewType(item: Any, viewType: Int): Boolean {
    return item is List<*>
  }

  override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<List<SnsNote>> {
    return SnsUserCenterListPhotoViewHolder(parent)
  }
}
