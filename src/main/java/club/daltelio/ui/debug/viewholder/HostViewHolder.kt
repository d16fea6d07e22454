/*
 * Shows a host row as the entry's name followed by its host in parentheses.
 */
package club.daltelio.ui.debug.viewholder

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.debug.model.HostModel

class HostViewHolder(parent: ViewGroup) : BaseViewHolder<HostModel>(parent, R.layout.dialog_debug_select_host_item) {
    @SuppressLint("SetTextI18n")
    override fun bindData(data: HostModel) {
        super.bindData(data)

        // String concatenation renders a null field as "null", so HostModel("dev", null) shows
        // "dev(null)".
        itemView.findViewById<TextView>(R.id.select_host_item_txt)
            .text = data.name + "(" + data.host + ")"
    }
}
