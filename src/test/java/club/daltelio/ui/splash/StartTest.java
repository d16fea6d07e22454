/*
 * Covers starts after the first run. setUp marks the first install done, stores gender F and
 * country India/in, and starts a fresh StartArea backend. Tests build SplashActivity and advance
 * the main looper's clock to see which activity it starts and when. next, which FirstRunTest also
 * uses, polls the application's started-activity queue while idling the looper. The ad test runs
 * two starts: the first downloads the ad image and the second shows it.
 */
package club.daltelio.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import backend.StartArea;
import club.daltelio.R;
import club.daltelio.baselibrary.country.CountryHelper;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.system.Md5Util;
import club.daltelio.system.StoragePaths;
import club.daltelio.ui.main.MainActivity;
import club.daltelio.ui.main.MainTabsTest;
import club.daltelio.ui.splashads.SplashAdsActivity;
import club.daltelio.ui.splashads.model.SplashAdsItemData;

/** A start after the first run: the splash waits, then opens the main screen or the cached splash ad. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StartArea backend;

    @Before
    public void setUp() {
        backend = Backend.start().area(StartArea.class);
        AppPrefs.getInstance().setFirstInstall(false);
        AppPrefs.getInstance().setSelectGender("F");
        CountryHelper.saveCountry(new String[] {"India", "in"});
    }

    @Test
    public void splashOpensMainWithTheHomeTabAfterItsWait() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 900 ms of looper time is too short for the splash's wait, so nothing has started yet;
        // next() then idles further until main starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(activity.findViewById(R.id.txt_home).isSelected());
        // MainTabsTest.page reads the text of the Home page.
        assertEquals("[Home]", MainTabsTest.page(activity, "Home"));
    }

    @Test
    public void backClosesTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back during the wait finishes the splash, and the delayed start of main must not follow,
        // so next() idles its full 5 s and returns null.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
        assertNull("the main screen opened after back", next());
    }

    @Test
    public void aCachedSplashAdOpensTheAdScreen() {
        long now = System.currentTimeMillis();
        // An ad for F and in, live from an hour ago to an hour ahead, which matches the gender and
        // country set in setUp.
        backend.addAd("F", "in", 2, "", now - 3600000, now + 3600000);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next()).setup();
        File image = null;
        // Waits for up to 10 s of wall time, idling 100 ms per pass, until the ad image is on disk
        // under the MD5 of its URL. The loop itself never fails; the assertions after the second
        // start do.
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline && (image == null || !image.exists()); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String url = Backend.url() + "ads/1.png";
            image = new File(StoragePaths.getAdsDirectory(app) + Md5Util.md5String(url));
        }
        // Both activities are destroyed, so the second splash starts fresh while the cached image
        // stays on disk.
        splash.pause().stop().destroy();
        main.pause().stop().destroy();

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashAdsActivity.class.getName(), ad.getComponent().getClassName());
        // The ad screen receives the ad as a serializable "data" extra.
        assertTrue(((SplashAdsItemData) ad.getSerializableExtra("data")).imageUrl.endsWith("/ads/1.png"));
        SplashAdsActivity adScreen = Robolectric.buildActivity(SplashAdsActivity.class, ad).setup().get();
        assertEquals("Skip 2", ((TextView) adScreen.findViewById(R.id.skip)).getText().toString());
        // After showing the ad, the ad screen moves on to main by itself.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    /** The next activity that the app starts, waiting (up to 5 s) while the main thread runs. */
    public static Intent next() {
        Intent intent = null;
        // Returns null if nothing starts within 50 passes of 100 ms of looper time.
        // getNextStartedActivity also removes the intent it returns, so each start is seen only
        // once.
        for (int wait = 0; wait < 50 && intent == null; wait++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }
}
