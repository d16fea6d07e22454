/*
 * Opens RNActivity pages by initialPage with create only, and checks which of the older ones are
 * finishing. As the assertions show, ProductDetail keeps at most two pages open, Search keeps one,
 * and Home is not capped. Every test starts counting from zero because HostApplication empties the
 * page lists for each new app.
 */
package club.daltelio.reactnative;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** ActivityStackLimiter caps how many React Native pages of a kind stay open, closing the oldest. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStackLimiterTest {

    @Test
    public void aThirdProductPageClosesTheOldestAndAClosedOneStopsCounting() {
        ActivityController<RNActivity> first = open("ProductDetail");
        ActivityController<RNActivity> second = open("ProductDetail");
        assertFalse(first.get().isFinishing());

        // The third ProductDetail goes over the cap of two, so the oldest one (first) is closed,
        // and second stays open.
        open("ProductDetail");
        assertTrue(first.get().isFinishing());
        assertFalse(second.get().isFinishing());

        // Destroying first removes it from the count; the fourth open then has third and second to
        // weigh against, and closes second.
        first.destroy();
        open("ProductDetail");
        assertTrue(second.get().isFinishing());
    }

    @Test
    public void aSecondSearchPageClosesTheFirstButOtherPagesAreNotCapped() {
        ActivityController<RNActivity> search = open("Search");
        ActivityController<RNActivity> home = open("Home");
        // Two Home pages are opened between the searches, and neither of them is closed.
        open("Home");
        open("Search");
        assertTrue(search.get().isFinishing());
        assertFalse(home.get().isFinishing());
    }

    private static ActivityController<RNActivity> open(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RNActivity.class).putExtra("initialPage", page);
        // Only create runs; that is enough for a page to be counted and for the limiter to close
        // older pages.
        return Robolectric.buildActivity(RNActivity.class, intent).create();
    }
}
