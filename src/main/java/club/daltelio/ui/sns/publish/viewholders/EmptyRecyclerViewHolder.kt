/*
 * A RecyclerView holder with no binding logic that wraps whatever view it is given.
 */
package club.daltelio.ui.sns.publish.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View

class EmptyRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
