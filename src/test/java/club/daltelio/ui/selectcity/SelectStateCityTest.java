/*
 * Opens the state and city pickers through the Router and checks four things: the A–Z index
 * column, the toast for a touched letter, the search with its no-result view, and the JSON the
 * pick hands on. setUp seeds the backend with two states, ids 11 and 12, each with two cities, and
 * registers the test on the default EventBus. onPicked then stores the info of any posted
 * CityInfoHolder in picked, which the tests read after a tap. tearDown unregisters the test, so
 * events from later tests never reach an old instance. open waits until the index has loaded, and
 * tap clicks the nearest clickable ancestor of the row showing a text.
 */
package club.daltelio.ui.selectcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import backend.MainArea;
import club.daltelio.R;
import club.daltelio.baselibrary.route.Router;
import club.daltelio.host.Backend;
import club.daltelio.ui.selectcity.holder.CityInfoHolder;

/** The state and city selectors (/select_state, /select_city): a sorted list with its A–Z index, a search, and the pick handed on. */
@RunWith(RobolectricTestRunner.class)
public class SelectStateCityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private JsonObject picked;

    @Before
    public void setUp() {
        MainArea backend = Backend.start().area(MainArea.class);
        // Maharashtra gets id 11 with Pune and Mumbai; Delhi gets id 12 with New Delhi and Dwarka.
        backend.addState(2, 11, "Maharashtra", "Pune", "Mumbai");
        backend.addState(2, 12, "Delhi", "New Delhi", "Dwarka");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPicked(CityInfoHolder holder) {
        // The holder's info field is read by reflection, so this breaks if that field is renamed.
        picked = ReflectionHelpers.getField(holder, "info");
    }

    @Test
    public void aCityIsFoundByItsIndexLetterOrBySearchAndHandedOnWithItsState() {
        SelectCityActivity screen = open("select_city");
        TextView indexer = screen.findViewById(R.id.indexer);
        // The cities Pune, Mumbai, New Delhi and Dwarka give the letters D, M, N and P, listed
        // after the "#" entry, one per line.
        assertEquals("#\nD\nM\nN\nP\n", indexer.getText().toString());
        // The five entries share the indexer's height equally; y = slot * 3 + 1 lands just inside
        // the fourth entry (#, D, M, N), so "N" is expected.
        float slot = indexer.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        indexer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, slot * 3 + 1, 0));
        assertEquals("N", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.search)).setText("zzz");
        // "zzz" matches no state or city, so the no-result view is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_result).getVisibility());
        ((EditText) screen.findViewById(R.id.search)).setText("delhi");
        // The looper is idled so the search results are bound before the row is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        View row = screen.findViewById(R.id.search_recycler_view);
        assertEquals(View.VISIBLE, row.getVisibility());
        tap(row, "New Delhi");
        // The pick carries the state's id and name together with the city's name, serialized in
        // that order.
        assertEquals("{\"state\":{\"id\":12,\"name\":\"Delhi\"},\"city\":\"New Delhi\"}", picked.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStateIsPickedFromTheSortedStates() {
        SelectCityActivity screen = open("select_state");
        // The state picker indexes only the state names, Delhi and Maharashtra.
        assertEquals("#\nD\nM\n", ((TextView) screen.findViewById(R.id.indexer)).getText().toString());
        tap(screen.findViewById(R.id.indexer_recycler_view), "Maharashtra");
        assertEquals(11, picked.getAsJsonObject("state").get("id").getAsInt());
    }

    private SelectCityActivity open(String page) {
        // Router.open returns true for a handled link; the activity it started is then built from
        // the queued intent.
        assertTrue(Router.open(app, "fromfactory://app.example/" + page));
        SelectCityActivity screen = Robolectric.buildActivity(SelectCityActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView indexer = screen.findViewById(R.id.indexer);
        // Advances the main looper 50 ms at a time, for at most 10 s, until the index holds more
        // than "#\n", which is two characters.
        for (long deadline = System.currentTimeMillis() + 10000; indexer.getText().length() < 3 && System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return screen;
    }

    private static void tap(View list, String text) {
        // The matched TextView usually has no click listener itself, so the loop climbs parents
        // until it reaches the clickable row.
        View row = club.daltelio.ui.setting.SelectCountryTest.find(list, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
