/*
 * Supplies the two pages of the profile pager. Position 0 is a PostsFragment and position 1 is a
 * LikedFragment, and each is given the shared ProfileView before it is returned. Page titles
 * follow the same mapping, and any other position falls back to the posts page and title.
 * setPrimaryItem keeps currentFragment pointing at the page being shown, so callers can reach the
 * visible list.
 */
package club.daltelio.ui.sns.profile.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.ui.sns.profile.contract.ProfileContract
import club.daltelio.ui.sns.profile.fragment.BaseSnsUserCenterListFragment
import club.daltelio.ui.sns.profile.fragment.LikedFragment
import club.daltelio.ui.sns.profile.fragment.PostsFragment

internal class ProfilePagerAdapter(
    private var view: ProfileContract.ProfileView,
    private val context: Context,
    fragmentManager: FragmentManager
) : FragmentPagerAdapter(fragmentManager) {
    
    /**
     * Holds each fragment that getItem creates. FragmentPagerAdapter calls getItem only when it
     * has no fragment for that position, so a fragment is added here each time one is created, not
     * once per page.
     */
    private var fragments = ArrayList<BaseSnsUserCenterListFragment>()
    var currentFragment: BaseSnsUserCenterListFragment? = null
        private set

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                val fragment = PostsFragment()
                fragment.setProfileView(view)
                fragments.add(fragment)
                return fragment
            }

            1 -> {
                val fragment = LikedFragment()
                fragment.setProfileView(view)
                fragments.add(fragment)
                return fragment
            }
        }

        // Handles positions other than 0 and 1. Because getCount returns 2, the pager itself only
        // asks for positions 0 and 1.
        val fragment = PostsFragment()
        fragment.setProfileView(view)
        fragments.add(fragment)
        return fragment
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (currentFragment != obj) {
            // The cast relies on getItem only ever returning a PostsFragment or a LikedFragment,
            // and both are BaseSnsUserCenterListFragment subclasses.
            currentFragment = obj as BaseSnsUserCenterListFragment
        }
        super.setPrimaryItem(container, position, obj)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> context.getString(R.string.posts)
            1 -> context.getString(R.string.liked)
            else -> context.getString(R.string.posts)
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
