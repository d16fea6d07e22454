/*
 * Supplies CountryViewHolder rows for a list of CountryCode items; the base adapter holds the
 * items, and this class only creates the holders.
 */
package club.daltelio.ui.setting.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.country.CountryCode
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.setting.viewholder.CountryViewHolder

class CountryAdapter : BaseItemAdapter<CountryCode>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CountryCode> {
        return CountryViewHolder(parent)
    }
}
