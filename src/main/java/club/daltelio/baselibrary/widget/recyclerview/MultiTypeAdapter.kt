/*
 * Adapter for a list of mixed item types that hands both view-type lookup and holder creation to
 * its typeManager, so creators must be registered before items bind.
 */
package club.daltelio.baselibrary.widget.recyclerview

import android.view.ViewGroup

abstract class MultiTypeAdapter : BaseItemAdapter<Any> {

    val typeManager = ViewTypeManager()

    constructor() : super()

    constructor(data: List<Any>) : super(data)

    override fun getItemViewType(position: Int): Int {
        return typeManager.getViewType(data, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Any> {
        return typeManager.createViewHolder(parent, viewType) as BaseViewHolder<Any>
    }
}
