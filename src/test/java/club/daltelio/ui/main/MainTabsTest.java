package club.daltelio.ui.main;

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
import java.util.ArrayList;
import java.util.List;

import backend.StartArea;
import club.daltelio.R;
import club.daltelio.baselibrary.country.CountryHelper;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.baselibrary.utils.DeviceInfoUtils;
import club.daltelio.host.Backend;

/** The main screen's tabs: each shows its page when tapped, `select_tab` picks one, the badges count. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private StartArea backend;

    @Before
    public void setUp() {
        backend = Backend.start().area(StartArea.class);
        AppPrefs.getInstance().setFirstInstall(false);
        CountryHelper.saveCountry(new String[] {"India", "in"});
    }

    @Test
    public void eachTabShowsItsPageWhenTapped() {
        backend.addCategory(7, "Women", "Dresses", "Tops");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        assertEquals("[Home]", page(main, "Home"));
        assertTrue(page(tap(main, R.id.categories), "Dresses").contains("Women"));
        assertEquals("[Cart]", page(tap(main, R.id.cart), "Cart"));
        assertEquals("[UserCenter]", page(tap(main, R.id.account), "UserCenter"));
        assertTrue(page(tap(main, R.id.discovery), "Popular").contains("Following"));
        assertEquals("[Act]", page(tap(main, R.id.unbeaten_price_btn), "Act"));
        assertEquals("[Home]", page(tap(main, R.id.home), "Home"));
    }

    @Test
    public void selectTabPicksTheTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("select_tab", "cart");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(main.findViewById(R.id.cart_text).isSelected());
        assertEquals("[Cart]", page(main, "Cart"));
    }

    @Test
    public void tabBadgesCountTheCartAndTheNotices() {
        backend.carts.put(DeviceInfoUtils.getAndroidId(), 3);
        backend.notices.put(DeviceInfoUtils.getAndroidId(), 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        assertEquals("3", badge(main, R.id.cart, "3"));
        assertEquals("2", badge(main, R.id.account, "2"));
    }

    private static MainActivity tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The texts the page on screen shows, once one of them is the expected one (or after 10 s). */
    public static String page(MainActivity main, String expected) {
        List<String> texts = new ArrayList<>();
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline && !texts.contains(expected); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            texts.clear();
            texts(main.findViewById(R.id.main_container), texts);
        }
        return texts.toString();
    }

    private static String badge(MainActivity main, int tab, String expected) {
        List<String> texts = new ArrayList<>();
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline && !texts.contains(expected); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            texts.clear();
            texts(main.findViewById(tab), texts);
        }
        texts.remove(0);
        return texts.isEmpty() ? "" : texts.get(0);
    }

    private static void texts(View view, List<String> texts) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
