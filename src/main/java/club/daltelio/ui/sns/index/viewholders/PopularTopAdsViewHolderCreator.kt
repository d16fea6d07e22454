/*
 * Matches any List item to PopularTopAdsViewHolder; isForViewType can test only List<*>, because
 * the element type is erased at runtime.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewTypeCreator
import club.daltelio.ui.sns.index.model.ApiBanner

class PopularTopAdsViewHolderCreator : ViewTypeCreator<List<ApiBanner>> {

  override fun isForViewType(item: Any, position: Int): Boolean {
    return item is List<*>
  }

  override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<List<ApiBanner>> {
    return PopularTopAdsViewHolder(parent)
  }
}
