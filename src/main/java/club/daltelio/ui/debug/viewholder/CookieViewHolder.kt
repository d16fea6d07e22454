/*
 * Binds one cookie string of the form key=value into a row's key and value text views.
 */
package club.daltelio.ui.debug.viewholder

import android.view.ViewGroup
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder

class CookieViewHolder(parent: ViewGroup) : BaseViewHolder<String>(parent, R.layout.cookie_show_item) {
    override fun bindData(data: String) {
        super.bindData(data)
        try {
            // The split happens at the first '=' only, so "a=b=c" shows key "a" and value "b=c".
            val split = data.split("=", limit = 2)
            itemView.findViewById<TextView>(R.id.cookie_show_item_txt_key)
                .text = split[0]
            // If the string has no '=', split returns one element and this line throws. The
            // exception is printed, and the value view keeps whatever text it had before.
            itemView.findViewById<TextView>(R.id.cookie_show_item_txt_valus)
                .text = split[1]
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
