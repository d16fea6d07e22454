/*
 * Pages three product-list fragments (paid orders, shopping cart, favorites) in a view pager and
 * tracks which one is showing. getItem builds a new fragment for a position, wires it to the
 * shared RelatedProductPresenter and records it in fragments. setPrimaryItem updates
 * currentFragment whenever the pager changes the visible page. mIPublishFragmentInterface must be
 * assigned before the pager first asks for an item, because getItem reads it.
 */
package club.daltelio.ui.sns.publish.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.ui.sns.publish.view.RelatedProductPresenter
import club.daltelio.ui.sns.publish.product.BasePublishProductFragment
import club.daltelio.ui.sns.publish.product.CartProductFragment
import club.daltelio.ui.sns.publish.product.FavoriteProductFragment
import club.daltelio.ui.sns.publish.product.OrderProductFragment

class PublishPagerAdapter(private val context: Context, private val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Because this is lateinit, reading it in getItem before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mIPublishFragmentInterface: RelatedProductPresenter
    var currentFragment: BasePublishProductFragment? = null
        private set
    /**
     * Each getItem call appends to this list and nothing here removes entries, so it holds every
     * fragment the adapter has created.
     */
    val fragments = ArrayList<BasePublishProductFragment>()

    override fun getItem(position: Int): Fragment? {
        return when (position) {
            0 -> {
                val orderProductFragment = OrderProductFragment()
                orderProductFragment.setPublishCallback(mIPublishFragmentInterface)
                fragments.add(orderProductFragment)
                orderProductFragment
            }
            1 -> {
                val shoppingCartFragment = CartProductFragment()
                shoppingCartFragment.setPublishCallback(mIPublishFragmentInterface)
                fragments.add(shoppingCartFragment)
                shoppingCartFragment
            }
            2 -> {
                val favoriteFragment = FavoriteProductFragment()
                favoriteFragment.setPublishCallback(mIPublishFragmentInterface)
                fragments.add(favoriteFragment)
                favoriteFragment
            }
            else -> {
                val orderProductFragment = OrderProductFragment()
                orderProductFragment.setPublishCallback(mIPublishFragmentInterface)
                fragments.add(orderProductFragment)
                orderProductFragment
            }
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (currentFragment != obj) {
            // The cast holds because getItem only returns BasePublishProductFragment subclasses.
            currentFragment = obj as BasePublishProductFragment
        }
        super.setPrimaryItem(container, position, obj)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> {
                context.getString(R.string.paid_orders_prompt)
            }
            1 -> {
                context.getString(R.string.shopping_cart_prompt)
            }
            2 -> {
                context.getString(R.string.favorite_prompt)
            }
            else -> {
                context.getString(R.string.paid_orders_prompt)
            }
        }
    }

    override fun getCount(): Int {
        return 3
    }
}
