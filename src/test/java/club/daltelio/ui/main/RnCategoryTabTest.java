/*
 * Checks that the Category tab shows the RN category page when the backend's A/B data sets
 * categoryNavigationPage.rnPage. The app reads that data at start. So the test launches
 * SplashActivity and waits until it has both started MainActivity and stored the A/B data. It then
 * builds MainActivity from that intent and taps Category.
 */
package club.daltelio.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import backend.StartArea;
import club.daltelio.R;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.ui.splash.SplashActivity;

/**
 * The Category tab shows the RN category page when the A/B data says so. HomeAbTestConfig reads the
 * A/B data once per process, so this class runs in a process of its own: a Robolectric sandbox that its
 * own instrumentation setting gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "club.daltelio.ui.main.HomeAbTestConfig")
public class RnCategoryTabTest {

    @Test
    public void categoryTabShowsTheRnPageByTheAbFlag() {
        StartArea backend = Backend.start().area(StartArea.class);
        // The flag is set before any screen starts, so the first read already sees it.
        backend.abTest.getAsJsonObject("pageStatus").getAsJsonObject("categoryNavigationPage").addProperty("rnPage", true);
        AppPrefs.getInstance().setFirstInstall(false);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = null;
        // Up to 50 rounds of 100 ms virtual time. The first started intent is kept once found, and
        // the loop continues until the A/B data is stored as well.
        for (int wait = 0; wait < 50 && (main == null || AppPrefs.getInstance().getAbTestData() == null); wait++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main = main != null ? main : shadowOf(app).getNextStartedActivity();
        }
        // Builds the main screen from the splash screen's own intent so it gets the same extras.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        activity.findViewById(R.id.categories).performClick();
        // "[Category]" means the shown page's only text is "Category", the RN page rather than the
        // native list of categories.
        assertEquals("[Category]", MainTabsTest.page(activity, "Category"));
    }
}
