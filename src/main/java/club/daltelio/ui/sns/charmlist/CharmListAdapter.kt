/*
 * Fills the rows of a weekly charm ranking list: one CharmItemHolder per row shows the rank, name,
 * score, avatar and a follow button. A tap on the follow button goes to
 * FollowableView.FollowHelper.followUser, which checks login and then calls back into the holder's
 * followUser. That method toggles the follow through FollowHelper.toggleFollow, and a successful
 * change comes back through refreshFollowState. Child views are looked up once per id and kept in
 * a map held by each holder.
 */
package club.daltelio.ui.sns.charmlist

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.widget.RoundAvatarView
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.sns.charmlist.model.UserWeeklyCharmInfo
import club.daltelio.ui.sns.profile.model.SnsUser

class CharmListAdapter : BaseItemAdapter<UserWeeklyCharmInfo>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<UserWeeklyCharmInfo> {
        return CharmItemHolder(parent)
    }

    class CharmItemHolder(viewGroup: ViewGroup) : BaseViewHolder<UserWeeklyCharmInfo>(viewGroup, R.layout
            .item_charm_list), FollowableView {
        private var viewCache: HashMap<Int, View>? = null

        init {
            (getCachedView(R.id.tv_follow) as TextView).setOnClickListener { v ->
                val apiSnsUser = data.apiSnsUser
                onFollowTapped(apiSnsUser)
            }
        }

        /**
         * Binding is handled by bindCharmInfo, which passes the item to the base bindData before
         * it fills any view.
         */
        override fun bindData(o: UserWeeklyCharmInfo) {
            bindCharmInfo(o)
        }

        override fun followUser(user: SnsUser) {
            FollowableView.FollowHelper.toggleFollow(this, user)
        }

        fun onFollowTapped(user: SnsUser) {
            FollowableView.FollowHelper.followUser(this, user)

        }

        override fun refreshFollowState(user: SnsUser) {
            FollowableView.FollowHelper.updateFollowVisibility(this, user)
        }

        override val followView: TextView
            get() {
                return getCachedView(R.id.tv_follow) as TextView
            }

        fun bindCharmInfo(data: UserWeeklyCharmInfo) {
            super.bindData(data)
            val snsUser = data.apiSnsUser
            // Sets the follow button's visibility first, from whether the row's user is the
            // current user or already followed.
            refreshFollowState(snsUser)
            (getCachedView(R.id.tv_charm_value) as TextView).text = itemView.context.getString(R.string.charisma_score,
                    data.score)
            (getCachedView(R.id.tv_name) as TextView).text = snsUser.userName
            (getCachedView(R.id.tv_rank) as TextView).text = data.ranking.toString()
            (getCachedView(R.id.iv_me) as RoundAvatarView).setAvatar(snsUser.avatar, snsUser.userName)
        }


        /**
         * Creates the map on first use and returns a cached view at once. On a miss it searches
         * containerView and stores the result under the id. If containerView is null, it returns
         * null and caches nothing.
         */
        fun getCachedView(res: Int): View? {
            if (viewCache == null) {
                viewCache = HashMap()
            }
            val cache = viewCache!![res]
            if (cache != null) {
                return cache
            }
            return if (containerView == null) {
                null
            } else {
                val v = containerView!!.findViewById<View>(res)
                viewCache!!.put(res, v)
                v
            }
        }
    }
}
