/*
 * Drives the publish screen's related-products tabs against a backend area that is started fresh
 * for each test and signed in as user UID through the Authorization cookie. Products are seeded
 * into the area, and the screen is opened through PublishTest. The tests reach each tab's page
 * through the pager adapter, wait on the main looper for its list to fill and click rows. At the
 * end they read back what the area stored for the shared note. The helpers tab, list and pick only
 * work once the pager has created its fragments and their views.
 */
package club.daltelio.ui.sns.publish;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import backend.PublishArea;
import club.daltelio.R;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.widget.recyclerview.RefreshRecyclerView;
import club.daltelio.check.BitmapInfoListHolder;
import club.daltelio.host.Backend;
import club.daltelio.host.MainLooper;
import club.daltelio.ui.album.model.BitmapInfo;
import club.daltelio.ui.sns.publish.adapter.PublishPagerAdapter;
import club.daltelio.ui.sns.publish.product.CartProductFragment;
import club.daltelio.ui.sns.publish.product.FavoriteProductFragment;
import club.daltelio.ui.sns.publish.product.OrderProductFragment;

/** The publish screen's tabs list the products of the user's paid orders, cart and favourites to attach to the post. */
@RunWith(RobolectricTestRunner.class)
public class RelatedProductsTest {

    private static final long UID = 9;
    private static final Class<?> ORDERS = OrderProductFragment.class;
    private static final Class<?> CART = CartProductFragment.class;
    private PublishArea area;

    @Before
    public void setUp() {
        area = Backend.start().area(PublishArea.class);
        CookieHelper.setCookie("Authorization", area.signIn(UID));
        // Sticky events outlive a test in the default EventBus, so clearing them keeps a holder
        // posted by an earlier test from reaching this screen.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The tab's page; the pager makes them in the order it shows them (it opens at the cart). */
    private static View tab(PublishPagerAdapter tabs, Class<?> type) {
        for (Fragment page : tabs.getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        // Fails the test with the missing page class when the pager holds no fragment of that
        // type.
        throw new AssertionError(type);
    }

    private static RecyclerView list(PublishPagerAdapter tabs, Class<?> tab) {
        // getView is null until the page's view exists, so calling this before the pager has built
        // the tab throws instead of returning an empty list.
        return ((RefreshRecyclerView) tab(tabs, tab).findViewById(R.id.fragment_publish_related_rvl)).getRecyclerView();
    }

    private static void pick(PublishPagerAdapter tabs, Class<?> tab, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be on screen. The click lands on the row's select control, and the looper
        // then runs so the counter and pick numbers update before the next step.
        list(tabs, tab).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.sns_publish_related_product_one).performClick();
        MainLooper.idle();
    }

    @Test
    public void productsPickedInTheTabsAreAttachedToThePost() throws Exception {
        // The awaited counts below show the split: kind 3 puts product 11 in the orders tab, and
        // kind 1 puts 21 and 22 in the cart.
        area.addProduct(UID, 3, 11, "Sneakers", 1299f);
        area.addProduct(UID, 1, 21, "Kurta", 799f);
        area.addProduct(UID, 1, 22, "Scarf", 199f);
        // The holder with one 60x60 image is posted sticky before the screen opens, so it is
        // already there when the screen subscribes.
        EventBus.getDefault().postSticky(new BitmapInfoListHolder(Collections.singletonList(new BitmapInfo(
                Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888), "jpg", null, "look.jpg", 2048, 60, 60))));
        ActivityController<PublishActivity> publish = PublishTest.open("With what I bought");
        PublishPagerAdapter tabs = (PublishPagerAdapter) ((ViewPager) publish.get().findViewById(R.id.sns_publish_view_pager)).getAdapter();

        // Waits until the orders tab shows its one product and the cart tab both of its products.
        // Favourites had nothing seeded, so it must show its empty prompt.
        MainLooper.await(() -> list(tabs, ORDERS).getChildCount() == 1 && list(tabs, CART).getChildCount() == 2);
        View favourites = tab(tabs, FavoriteProductFragment.class);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.fragment_publish_no_data).getVisibility());
        assertEquals(publish.get().getString(R.string.favorite_no_data_prompt),
                ((TextView) favourites.findViewById(R.id.fragment_publish_txt_no_data)).getText().toString());

        // Trace: cart row 1 is picked first and order row 0 second. Cart row 0 is picked and then
        // picked again, so it ends unselected. That leaves two picks, so the counter reads 2 and
        // the order row shows its pick number 2.
        pick(tabs, CART, 1);
        pick(tabs, ORDERS, 0);
        pick(tabs, CART, 0);
        pick(tabs, CART, 0);
        assertEquals("2/10", ((TextView) publish.get().findViewById(R.id.sns_publish_txt_related_pruduct)).getText().toString());
        TextView order = list(tabs, ORDERS).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sns_publish_related_product_item_txt_select);
        assertEquals("2", order.getText().toString());

        PublishTest.share(publish.get());
        MainLooper.await(() -> publish.get().isFinishing());
        // Products are stored in pick order, 22 then 11, which also proves that cart row 1 holds
        // product 22.
        assertEquals(Arrays.asList(22, 11), area.notes().get(0).products);
    }

    @Test
    public void aFailedLoadShowsTheErrorAndReloadFetchesAgain() throws Exception {
        area.addProduct(UID, 3, 11, "Sneakers", 1299f);
        // A session value the area never issued makes the orders load fail, so the tab's error
        // view must become visible.
        CookieHelper.setCookie("Authorization", "expired-session");
        ActivityController<PublishActivity> publish = PublishTest.open("");
        PublishPagerAdapter tabs = (PublishPagerAdapter) ((ViewPager) publish.get().findViewById(R.id.sns_publish_view_pager)).getAdapter();
        View orders = tab(tabs, ORDERS);
        MainLooper.await(() -> orders.findViewById(R.id.fragment_publish_error_load).getVisibility() == View.VISIBLE);

        // A valid session is restored before the reload, so the second fetch succeeds and the
        // error view must then be gone.
        CookieHelper.setCookie("Authorization", area.signIn(UID));
        orders.findViewById(R.id.network_error_btn_reload).performClick();
        MainLooper.await(() -> list(tabs, ORDERS).getChildCount() == 1);
        assertEquals(View.GONE, orders.findViewById(R.id.fragment_publish_error_load).getVisibility());
    }
}
