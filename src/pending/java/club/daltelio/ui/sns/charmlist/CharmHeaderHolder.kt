/*
 * Binds the header of the charm list from one CharmingPageData. It sets the banner image and the
 * date range. It shows the previous-week button only when hasPre is set, and it wires up the rules
 * link. It also fills up to three top-ranked slots, or shows the empty label when the list has no
 * users.
 */
package club.daltelio.ui.sns.charmlist

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.pattern.ItemHolder
import club.daltelio.ui.sns.charmlist.model.CharmingPageData
import kotlinx.android.synthetic.main.header_charm_list.view.*

class CharmHeaderHolder(context: Context, viewGroup: ViewGroup) :
        ItemHolder<CharmingPageData>(context, viewGroup) {
    override fun getLayoutId(): Int {
        return R.layout.header_charm_list
    }

    @SuppressLint("SetTextI18n")
    override fun View.bindView(t: CharmingPageData): View {
        iv_banner.setImageURI(t.backgroundImg)
        // The previous-week entry and its click listener are set only when earlier data exists;
        // otherwise the entry is removed from the layout.
        if (t.hasPre) {
            tv_last.visibility = View.VISIBLE
            tv_last.setOnClickListener(LastCharmClickListener(this))
        } else {
            tv_last.visibility = View.GONE
        }

        val userList = t.userList
        if (userList.isEmpty()) {
            tv_empty.visibility = View.VISIBLE
        } else {
            //默认只取前三名显示到这个界面
            val subList = userList.filterIndexed { index, topCharmInfoData -> index < 3 }

            // With five users, indices 0 to 2 fill the three slots in rank order. With two users,
            // only the first two slots are bound and the third keeps its earlier content.
            subList.forEachIndexed { index, topCharmInfoData ->
                when (index) {
                    0 -> top_layout_1.bindCharmInfo(topCharmInfoData)
                    1 -> top_layout_2.bindCharmInfo(topCharmInfoData)
                    2 -> top_layout_3.bindCharmInfo(topCharmInfoData)
                }
            }
        }
        // Both ends of the period go into the discover_time string as format arguments, start
        // first.
        tv_date.text = tv_date.context.getString(R.string.discover_time,
                t.startTime, t
                .endTime)
        tv_rule.setOnClickListener(RuleClickListener(this))
        // Returns the receiver root view after binding.
        return this
    }
}
