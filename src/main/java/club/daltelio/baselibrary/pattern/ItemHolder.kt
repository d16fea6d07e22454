/*
 * Inflates one item view per holder and lets subclasses bind each item into that same view.
 */
package club.daltelio.baselibrary.pattern

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 定义一个item holder
 */
abstract class ItemHolder<in T>(context: Context, parent: ViewGroup) {
    /**
     * This runs during construction, so getLayoutId must not rely on subclass fields, and the view
     * is not attached to parent.
     */
    private val view: View = LayoutInflater.from(context).inflate(getLayoutId(), parent, false)

    fun getItemView(item: T): View {
        return bindView(view, item)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int
    abstract fun bindView(itemView: View, item: T): View
}
