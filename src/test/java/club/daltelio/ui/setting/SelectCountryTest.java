/*
 * Checks that picking a country in the selector stores it and restarts the main screen.
 * MainActivity is opened on the account tab with India saved, the selector is opened through the
 * Router, and Bahrain is tapped. The test then expects the code "bh" in CountryHelper and in the
 * country_code cookie, both activities finishing, and a new MainActivity intent with the same
 * select_tab. find is public and static because SelectStateCityTest reuses it.
 */
package club.daltelio.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import club.daltelio.R;
import club.daltelio.baselibrary.country.CountryHelper;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.route.Router;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.ui.main.MainActivity;

/** The country selector (/select_country): the country picked is stored and the main screen starts again on its tab. */
@RunWith(RobolectricTestRunner.class)
public class SelectCountryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start();
        // Marks the install as not the first, so MainActivity starts in its normal state.
        AppPrefs.getInstance().setFirstInstall(false);
        // India is saved first, so picking Bahrain is a real change of country.
        CountryHelper.saveCountry(new String[] {"India", "in"});
    }

    @Test
    public void theCountryPickedIsStoredAndMainRestartsOnItsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("select_tab", "account")).setup().get();
        assertTrue(Router.open(main, "fromfactory://app.example/select_country"));
        SelCountryActivity selector = Robolectric.buildActivity(SelCountryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Runs the looper so the country list is filled before a row is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        View row = find(selector.findViewById(R.id.list_country), "Bahrain");
        // The text view that matched is inside the row, so the loop climbs to the first ancestor
        // with a click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(selector.isFinishing());
        // The code is lowercased because the test does not fix the case in which CountryHelper
        // stores it.
        assertEquals("bh", CountryHelper.getCountryCode().toLowerCase());
        assertEquals("bh", CookieHelper.getCookieValue("country_code"));
        assertTrue(main.isFinishing());
        // getNextStartedActivity consumes the queue, and the selector's intent was already taken
        // above, so this is the restart of MainActivity.
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("account", again.getStringExtra("select_tab"));
    }

    /**
     * Searches depth-first in pre-order and returns the first TextView whose text matches
     * character by character, or null. Unlike SnsScreens.find, it does not skip hidden views.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
