/*
 * A recycler adapter that adds nothing to BaseRecyclerAdapter and only passes the context through.
 */
package club.daltelio.ui.sns.publish.adapter

import android.content.Context
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter

class FavoriteFragment(context: Context) : BaseRecyclerAdapter(context)
