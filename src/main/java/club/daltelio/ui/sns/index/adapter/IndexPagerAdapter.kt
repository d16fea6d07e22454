/*
 * Supplies the three pages of the social index pager and remembers each fragment it creates, so
 * callers can reach them later. getItem builds a page when FragmentPagerAdapter asks for one,
 * appends it to the fragments list and hands the Following and Liked pages the shared contract,
 * while setPrimaryItem records whichever page is currently shown. Positions map the same way in
 * getItem and getPageTitle: 1 is Discover, 2 is Following, and 0 or any other value is Liked under
 * the popular title.
 */
package club.daltelio.ui.sns.index.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup

import club.daltelio.R
import club.daltelio.baselibrary.view.BaseFragment2
import club.daltelio.ui.sns.index.contract.IndexContract
import club.daltelio.ui.sns.index.discover.DiscoverFragment
import club.daltelio.ui.sns.index.fragment.FollowingFragment
import club.daltelio.ui.sns.index.fragment.LikedFragment

class IndexPagerAdapter(private val contract: IndexContract.View2, private val context: Context, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    // 已创建的fragments
    private val fragments = ArrayList<BaseFragment2>()

    /**
     * FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
     * position, so each call appends one newly built fragment to the list.
     */
    override fun getItem(position: Int): Fragment {
        var fragment: Fragment
        when (position) {
            1 -> {
                fragment = DiscoverFragment()
                fragments.add(fragment)
            }
            2 -> {
                fragment = FollowingFragment()
                fragment.setContract(contract)
                fragments.add(fragment)
            }
            else -> {
                fragment = LikedFragment()
                fragment.setContract(contract)
                fragments.add(fragment)
            }
        }
        return (fragment)
    }

    fun getFragments(): ArrayList<BaseFragment2> {
        return fragments
    }


    /**
     * Stays null until the pager first reports a primary item.
     */
    var primaryFragment: BaseFragment2? = null
        private set

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (primaryFragment != obj) {
            primaryFragment = obj as BaseFragment2
        }
        super.setPrimaryItem(container, position, obj)
    }

    /**
     * Returns null until position 2 has been built through getItem.
     */
    fun getFollowingFragment(): FollowingFragment? {
        for (fragment in fragments) {
            if (fragment is FollowingFragment) {
                return fragment
            }
        }
        return null
    }


    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            1 -> context.getString(R.string.discover)
            2 -> context.getString(R.string.following)
            else -> context.getString(R.string.popular)
        }
    }

    override fun getCount(): Int {
        return 3
    }
}
