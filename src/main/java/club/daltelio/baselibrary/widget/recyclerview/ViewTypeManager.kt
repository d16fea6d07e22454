/*
 * Maps list items to view types by asking the registered creators in order, then builds a holder
 * for a given type. A view type is the creator's list index plus 100. Registration order therefore
 * fixes the numbers and must stay the same while an adapter is showing items.
 */
package club.daltelio.baselibrary.widget.recyclerview

import android.view.View
import android.view.ViewGroup

import java.util.ArrayList

class ViewTypeManager {
    private val viewTypeOffset: Int = 100
    private val noViewType: Int = -1
    private val creators = ArrayList<ViewTypeCreator<*>>()

    fun register(holder: ViewTypeCreator<*>): ViewTypeManager {
        creators.add(holder)
        return this
    }

    fun getViewType(items: List<Any>, position: Int): Int {
        val size = creators.size
        for (i in 0 until size) {
            val creator = creators[i]
            // The first creator that claims the item wins. For example, the third registered
            // creator (index 2) yields type 102. An item no creator claims yields -1.
            if (creator.isForViewType(items[position], position)) {
                return i + viewTypeOffset
            }
        }
        return noViewType
    }

    fun createViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        // Items no creator claims get an empty placeholder view
        if (viewType == noViewType) {
            return BaseViewHolder<Any>(View(parent.context))
        }
        return getCreator(viewType).onCreateBaseViewHolder(parent)
    }

    private fun getCreator(viewType: Int): ViewTypeCreator<*> {
        val index = viewType - viewTypeOffset
        // Out-of-range view types fall back to the first creator
        return if (index < creators.size && index >= 0) creators[index] else creators[0]
    }
}
