/*
 * Shows a list of SnsUser rows with a FansViewHolder for each one; viewType is ignored, so there
 * is one holder type.
 */
package club.daltelio.ui.message.cflooks.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.cflooks.list.FansViewHolder
import club.daltelio.ui.sns.profile.model.SnsUser

class UserAdapter : BaseItemAdapter<SnsUser>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SnsUser> {
        return FansViewHolder(parent)
    }
}
