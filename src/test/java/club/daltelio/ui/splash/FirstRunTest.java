package club.daltelio.ui.splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StartArea;
import club.daltelio.R;
import club.daltelio.baselibrary.country.CountryHelper;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.ui.main.MainActivity;

/** The first run: the splash opens the language and gender choice, which is stored and not asked again. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StartArea backend;

    @Before
    public void setUp() {
        backend = Backend.start().area(StartArea.class);
    }

    @Test
    public void theChoiceIsStoredOpensMainAndIsNotAskedAgain() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<LanguageGenderSettingActivity> setup = openSetup(StartTest.next());
        tap(setup, R.id.en_select, R.id.female_select, R.id.btn_continue);
        assertEquals("en", AppPrefs.getInstance().getAppSelectedLanguage());
        assertEquals("F", AppPrefs.getInstance().getSelectGender());
        assertEquals(MainActivity.class.getName(), StartTest.next().getComponent().getClassName());
        assertTrue(setup.get().isFinishing());

        setup.pause().stop().destroy();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), StartTest.next().getComponent().getClassName());
    }

    @Test
    public void continueWithoutALanguageOnlyAsksForOne() throws Exception {
        ActivityController<LanguageGenderSettingActivity> setup = openSetup(new Intent(app, LanguageGenderSettingActivity.class));
        tap(setup, R.id.female_select, R.id.btn_continue);
        assertEquals(app.getString(R.string.guide_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(AppPrefs.getInstance().isFirstInstall());
        assertFalse(setup.get().isFinishing());
    }

    @Test
    public void onlyTheLanguagesTheConfigListsAreOffered() throws Exception {
        JsonArray languages = backend.configs.get("openingPageLanguage").getAsJsonObject().getAsJsonArray("languageList");
        for (int i = languages.size() - 1; i >= 0; i--) {
            String locale = languages.get(i).getAsJsonObject().get("locale").getAsString();
            if (!locale.startsWith("en") && !locale.startsWith("hi")) {
                languages.remove(i);
            }
        }
        LanguageGenderSettingActivity setup = openSetup(new Intent(app, LanguageGenderSettingActivity.class)).get();
        assertEquals(View.VISIBLE, setup.findViewById(R.id.hi_select).getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.es_select).getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.fr_select).getVisibility());
    }

    @Test
    public void anUpperCaseIpCountryIsFoundInTheLowerCaseCountryList() throws Exception {
        AppPrefs.getInstance().setCountryCode("in,us");
        backend.ipCountry = "US";
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (int wait = 0; wait < 100 && CountryHelper.getCountryCode().isEmpty(); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertArrayEquals(new String[] {"United States", "US"}, CountryHelper.loadCountryInfo());
    }

    /**
     * Opens the first-run screen. Once the language config has loaded it starts itself again; Android
     * hands that intent to the singleTop screen on top, through onNewIntent.
     */
    private ActivityController<LanguageGenderSettingActivity> openSetup(Intent intent) throws Exception {
        assertEquals(LanguageGenderSettingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LanguageGenderSettingActivity> setup = Robolectric.buildActivity(LanguageGenderSettingActivity.class, intent).setup();
        Intent again = StartTest.next();
        assertEquals(intent.getComponent(), again.getComponent());
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, LanguageGenderSettingActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        setup.newIntent(again);
        return setup;
    }

    private static void tap(ActivityController<?> screen, int... ids) {
        for (int id : ids) {
            screen.get().findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
