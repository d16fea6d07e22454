/*
 * Drives the main screen's category tab against a local backend. It seeds two first categories
 * with two sub categories each, then opens the tab and checks which sub categories the page shows.
 * It switches to the other first category and checks that its sub categories replace the first
 * set. Tapping one sub category must start the web page activity with that category's link. The
 * row and shows helpers find a list's direct child by any TextView text beneath it, so the test
 * does not depend on how a row is laid out.
 */
package club.daltelio.ui.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.StartArea;
import club.daltelio.R;
import club.daltelio.baselibrary.country.CountryHelper;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.ui.main.MainActivity;
import club.daltelio.ui.main.MainTabsTest;
import club.daltelio.ui.web.CommonWebPageActivity;

/** The native category tab: another first category shows its own sub categories, and a sub category opens its link. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest {

    /**
     * The backend's start area, replaced in setUp for each test; categories are added to it before
     * MainActivity is built so the first load sees them.
     */
    private StartArea backend;

    @Before
    public void setUp() {
        backend = Backend.start().area(StartArea.class);
        // Both preferences are stored before any activity starts, so MainActivity is built with
        // them already in place.
        AppPrefs.getInstance().setFirstInstall(false);
        CountryHelper.saveCountry(new String[] {"India", "in"});
    }

    @Test
    public void anotherFirstCategoryShowsItsSubCategoriesAndOneOpensItsLink() {
        backend.addCategory(7, "Women", "Dresses", "Tops");
        // The link asserted at the end, category=802, is the id the backend gives Jeans, the
        // second sub category under first category 8.
        backend.addCategory(8, "Men", "Shirts", "Jeans");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.categories).performClick();
        // The first category is selected when the tab opens, so Women's sub category Dresses is on
        // the page.
        assertTrue(MainTabsTest.page(main, "Dresses").contains("Dresses"));

        // Clicks the list's direct child, the row itself, rather than the TextView inside it.
        row(main.findViewById(R.id.rv_main_category), "Men").performClick();
        String page = MainTabsTest.page(main, "Shirts");
        // Men's sub categories replace Women's: Jeans shows and Dresses is gone, and the page text
        // is the failure message.
        assertTrue(page, page.contains("Jeans") && !page.contains("Dresses"));

        row(main.findViewById(R.id.rv_sub_category), "Jeans").performClick();
        // Runs main-looper tasks due within the next 100 ms, so a delayed start of the web page
        // has happened before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebPageActivity.class.getName(), opened.getComponent().getClassName());
        // Only the tail of the link is checked, because the host part is the backend's run-time
        // url.
        assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url").endsWith("/products?category=802"));
    }

    /** The list row (the list's direct child) that shows the text. */
    private static View row(View list, String text) {
        // Only direct children are scanned; a match deeper down returns the direct child that
        // contains it, and no match throws an AssertionError naming the text.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View child = ((ViewGroup) list).getChildAt(i);
            if (shows(child, text)) {
                return child;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View view, String text) {
        // An exact, case-sensitive match on the whole text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Depth-first search; for a view that is not a ViewGroup the loop condition is false at
        // once, so it returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
