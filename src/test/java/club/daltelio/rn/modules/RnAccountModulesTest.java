/*
 * Calls RNAccount and RNApp through RnBridge, exactly as JS would, and checks what their promises
 * resolve with. State is arranged beforehand through AppPrefs, CookieHelper, the package manager
 * or the backend. Flows that open a screen, such as login and the sign-in tokens, answer that
 * screen through the shadow activity's receiveResult, and only then is the promise read. Most
 * codes compare against 0 for success; getPackageIsExist returns 1 when a package is absent.
 */
package club.daltelio.rn.modules;

import static club.daltelio.rn.RnBridge.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import backend.BackendServer;
import club.daltelio.baselibrary.language.LanguageHelper;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.host.Backend;
import club.daltelio.reactnative.RNActivity;
import club.daltelio.rn.RnBridge;
import club.daltelio.rn.update.RnUpdater;

/** RNAccount and RNApp as the JS side calls them: session, login, language guide, country, locale, bundle version. */
@RunWith(RobolectricTestRunner.class)
public class RnAccountModulesTest {

    @After
    public void englishAgain() {
        // One test sets the language to "hi", so English is set back after every test.
        LanguageHelper.setLanguage("en");
    }

    @Test
    public void accountAnswersFromTheStoredUserAndTheSessionCookie() throws Throwable {
        // With no user stored, the result is an empty map.
        assertEquals(0, ((ReadableMap) call("RNAccount", "getLastLoginInfo").getValue()).toHashMap().size());
        // The stored user is JSON; its fields come back as map entries, and numbers come back as
        // doubles, so 42 is read as 42.0.
        AppPrefs.getInstance().setUserInfo("{\"name\":\"Asha\",\"uid\":42}");
        Map<String, Object> info = ((ReadableMap) call("RNAccount", "getLastLoginInfo").getValue()).toHashMap();
        assertEquals("Asha", info.get("name"));
        assertEquals(42.0, info.get("uid"));

        assertEquals(false, call("RNAccount", "isLogin").getValue());
        // A session cookie named Authorization is the only change between the two calls, and it
        // turns isLogin to true.
        CookieHelper.setCookie("Authorization", "token-1");
        assertEquals(true, call("RNAccount", "isLogin").getValue());
    }

    @Test
    public void loginOpensTheLoginScreenAndResolvesWithItsOutcome() throws Throwable {
        Backend.start();
        RNActivity page = RnBridge.page("UserCenter");
        PromiseImpl promise = call("RNAccount", "login");
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("club.daltelio.ui.login.LoginActivity", login.intent.getComponent().getClassName());
        // The promise stays pending until the login screen returns a result.
        assertTrue(!promise.isSettled());

        CookieHelper.setCookie("Authorization", "token-1");
        // RESULT_OK with the cookie set resolves the pending promise with code 0.
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals(0, ((ReadableMap) promise.getValue()).getInt("code"));
        // Signed in already: no login screen, code 0 at once.
        assertEquals(0, ((ReadableMap) call("RNAccount", "login").getValue()).getInt("code"));
        // Null means that no new activity was started for a result.
        assertEquals(null, shadowOf(page).getNextStartedActivityForResult());
    }

    @Test
    public void languageGuideShowsForEnglishInIndiaUntilDismissed() throws Throwable {
        // Country "in", the guide switch in the system config and the version flag are all set
        // before the status is asked for; dismissing returns true and turns the status to false.
        AppPrefs.getInstance().setCountry("in");
        AppPrefs.getInstance().setSystemConfig("{\"languageGuideSwitch\":1}");
        AppPrefs.getInstance().setNeedShowLanguageGuideVersion(true);
        assertEquals(true, call("RNAccount", "getLanguageGuideStatus").getValue());
        assertEquals(true, call("RNAccount", "dismissLanguageGuide").getValue());
        assertEquals(false, call("RNAccount", "getLanguageGuideStatus").getValue());
    }

    @Test
    public void appAnswersCountryLocaleBundleVersionAndInstalledApps() throws Throwable {
        AppPrefs.getInstance().setCountry("in");
        assertEquals("in", call("RNApp", "getCountryCode").getValue());
        // The bundle version is a string, "1" when no update has run.
        assertEquals("1", call("RNApp", "getRNVersion").getValue());

        // Code 0 means the locale was set, and getLocale then reports it.
        assertEquals(0, ((ReadableMap) call("RNApp", "setLanguage", "locale", "hi").getValue()).getInt("code"));
        assertEquals("hi", call("RNApp", "getLocale").getValue());

        // Code 1 while the package is not installed, and 0 once it has been added to the shadow
        // package manager.
        assertEquals(1, ((ReadableMap) call("RNApp", "getPackageIsExist", "key", "com.whatsapp").getValue()).getInt("code"));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        assertEquals(0, ((ReadableMap) call("RNApp", "getPackageIsExist", "key", "com.whatsapp").getValue()).getInt("code"));
    }

    @Test
    public void updateBundleFromAPageAsksTheConfigServiceAtOnce() throws Throwable {
        BackendServer backend = Backend.start();
        // The local environment is chosen before the page opens, and then the update check asks
        // the backend.
        AppPrefs.getInstance().setRnNativeEnvironment("Local");
        // A new process: no update check of an earlier test's app is still running.
        RnUpdater.INSTANCE.setUpdating(false);
        RNActivity page = RnBridge.page("Home");
        // The page's root tag tells the module which page asks; map sends it as a double.
        call("RNApp", "updateRNBundle", "rootTag", RnBridge.root(page).getRootViewTag());
        // The config request has to arrive within 10 s of each wait, and it must be a POST.
        assertEquals("POST", RnBridge.request(backend, "/gw/mix-service/rn/version/withconfig").getMethod());
    }

    @Test
    public void tokensComeFromTheSignInServicesAnswers() throws Throwable {
        RNActivity page = RnBridge.page("UserCenter");
        // The token request opens FacebookActivity for a result; a cancelled result resolves with
        // an empty data string.
        PromiseImpl facebook = call("RNApp", "getFacebookToken");
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", ((ReadableMap) facebook.getValue()).getString("data"));

        // This device has no Play services: the user is told so and JS gets an empty token.
        PromiseImpl google = call("RNApp", "getGoogleToken");
        assertEquals("", ((ReadableMap) google.getValue()).getString("data"));
        // The dialog is checked after the promise, so the module resolves and shows the notice in
        // the same call.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
