/*
 * Covers MainActivity's jobs outside its tab content, against the backend fake's start and main
 * areas: cart badge refresh, the free-gift popup, the forced-update prompt, links opened at start,
 * restart on language change, the network cookie and the debug-panel gate. setUp resets static
 * state that would otherwise carry over between tests in one process, such as the debug flag, the
 * updater switch and the deferred-link handler's started flag. tearDown undoes what single tests
 * change. Most checks poll with await or the MainTabsTest helpers, because the screen's data
 * arrives asynchronously.
 */
package club.daltelio.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.BaseArea;
import backend.MainArea;
import backend.StartArea;
import club.daltelio.R;
import club.daltelio.baselibrary.country.CountryHelper;
import club.daltelio.baselibrary.language.LanguageHelper;
import club.daltelio.baselibrary.language.LanguageInfo;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.statistic.StatEventManager;
import club.daltelio.baselibrary.utils.AppPrefs;
import club.daltelio.baselibrary.utils.DebugFlags;
import club.daltelio.baselibrary.utils.DeviceInfoUtils;
import club.daltelio.baselibrary.utils.UriEncodeUtils;
import club.daltelio.check.LanguageInfoHolder;
import club.daltelio.host.Backend;
import club.daltelio.ui.splash.StartTest;
import club.daltelio.rn.RnBridge;
import club.daltelio.ui.debug.DebugPanelActivity;
import club.daltelio.ui.home.DeferredDeeplinkHandler;
import club.daltelio.ui.update.AppUpdater;
import club.daltelio.ui.web.CommonWebPageActivity;

/** The main screen's own jobs besides its tabs: badges kept fresh, gift popup, update gate, links opened on start, restarts, debug gate. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private StartArea start;
    private MainArea area;
    /**
     * The backend keys per-user data such as carts and gifts by this device id.
     */
    private final String user = DeviceInfoUtils.getAndroidId();

    @Before
    public void setUp() {
        server = Backend.start();
        start = server.area(StartArea.class);
        area = server.area(MainArea.class);
        AppPrefs.getInstance().setFirstInstall(false);
        CountryHelper.saveCountry(new String[] {"India", "in"});
        // per-process state, as a new process reads it
        DebugFlags.debugEnabled = AppPrefs.getInstance().isDebugState();
        // The updater is off so no update dialog gets in the way; only the forced-update test
        // turns it on.
        AppUpdater.INSTANCE.setEnabled(false);
        // Marking the handler as started keeps it from opening deferred links in tests that are
        // not about them; the referrer tests clear the flag again.
        ReflectionHelpers.setStaticField(DeferredDeeplinkHandler.class, "started", true);
    }

    @After
    public void tearDown() {
        // The forced-update state is a static field on AppUpdater, so it is reset after each test
        // to keep one test's prompt out of the next.
        ReflectionHelpers.setStaticField(AppUpdater.class, "forceUpdate", false);
        // Restores the batch size that the tab-tap test lowers to 1.
        StatEventManager.setMaxBatchSize(20);
    }

    @Test
    public void cartBadgeFollowsTheCartOnResumeAndWhenRnChangesIt() throws Throwable {
        start.carts.put(user, 3);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent()).setup();
        // The badge helper waits for the expected text, so each check tolerates refresh delay of
        // up to 10 s.
        assertEquals("3", MainTabsTest.badge(main.get(), R.id.cart, "3"));
        start.carts.put(user, 5);
        // Simulates the RN side calling the native cart module; the badge then shows the backend's
        // new count of 5.
        RnBridge.call("RNCart", "updateCartCount");
        assertEquals("5", MainTabsTest.badge(main.get(), R.id.cart, "5"));
        start.carts.put(user, 7);
        // Pause and resume with no RN call shows that the count is also fetched again on resume.
        main.pause().resume();
        assertEquals("7", MainTabsTest.badge(main.get(), R.id.cart, "7"));
    }

    @Test
    public void freeGiftPopupShowsAndClosesByItself() {
        // Putting this device id in the gifts set makes the backend report a free gift for it.
        start.gifts.add(user);
        Robolectric.buildActivity(MainActivity.class, intent()).setup();
        await(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertFalse(AppPrefs.getInstance().getCartFreeGiftStatus());
        // Six seconds of virtual time is past the popup's self-closing delay; closing it also
        // records the gift status in AppPrefs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(popup.isShowing());
        assertTrue(AppPrefs.getInstance().getCartFreeGiftStatus());
    }

    @Test
    public void aForcedUpdateShowsAPromptThatOnlyOpensTheStore() {
        AppUpdater.INSTANCE.setEnabled(true);
        // With the force version at 6.5.0, the app treats this as a forced update, as the asserts
        // below require.
        start.configs.put("versionUpdate", new Gson().fromJson("{\"android\":{\"softUpdate\":\"6.5.0\",\"forceUpdate\":\"6.5.0\"}}", JsonObject.class));
        Robolectric.buildActivity(MainActivity.class, intent()).setup();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.update_message_prompt), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // A forced prompt cannot be dismissed: it is not cancelable and its negative button is
        // hidden.
        assertFalse(shadowOf(prompt).isCancelable());
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        // Opening the store leaves the dialog up, so the user cannot get past it.
        assertTrue(prompt.isShowing());
    }

    @Test
    public void theUrlExtraOpensItsPageWithTheSuffix() {
        // The suffix "y=2" is joined with "&" because the URL already has a query, which gives
        // "...sale?x=1&y=2".
        Robolectric.buildActivity(MainActivity.class, intent().putExtra("url", "https://promo.example.org/sale?x=1").putExtra("url_suffix", "y=2")).setup();
        Intent web = StartTest.next();
        assertEquals(CommonWebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://promo.example.org/sale?x=1&y=2", web.getStringExtra("url"));
    }

    @Test
    public void thePlayReferrersDeferredLinkOpensOnceAndTheAdjustOneIsUsedUp() throws Exception {
        // Clears the started flag so this activity start runs the deferred-link handling once.
        ReflectionHelpers.setStaticField(DeferredDeeplinkHandler.class, "started", false);
        // The ddl parameter carries a URL-encoded link inside the referrer; decoding it gives back
        // the page URL that is expected to open.
        installReferrer("utm_source=google&ddl=" + URLEncoder.encode("https://promo.example.org/ddl?id=9", "UTF-8"));
        AppPrefs.getInstance().setAdjustAdsReferrer("https://promo.example.org/adjust");
        Robolectric.buildActivity(MainActivity.class, intent()).setup();
        Intent web = StartTest.next();
        assertEquals("https://promo.example.org/ddl?id=9", web.getStringExtra("url"));
        // The stored Adjust referrer is reset to the empty string, so a later start does not use
        // it.
        assertEquals("", AppPrefs.getInstance().getAdjustAdsReferrer());
    }

    @Test
    public void aPlayReferrerThatIsALinkOpensItAndOneOfOnlyUtmParametersIsOnlyTheCookie() throws Exception {
        ReflectionHelpers.setStaticField(DeferredDeeplinkHandler.class, "started", false);
        installReferrer("utm_source=google&utm_medium=cpc");
        Robolectric.buildActivity(MainActivity.class, intent()).setup();
        // A referrer made only of utm parameters opens nothing; the whole referrer string is
        // stored, encoded, as the utm_source cookie.
        assertNull(StartTest.next());
        assertEquals(UriEncodeUtils.encode("utm_source=google&utm_medium=cpc"), CookieHelper.getCookieValue("utm_source"));

        // Cleared again so the second start processes its own referrer too.
        ReflectionHelpers.setStaticField(DeferredDeeplinkHandler.class, "started", false);
        // A referrer that is itself an encoded link is opened directly.
        installReferrer(URLEncoder.encode("https://promo.example.org/play?id=4", "UTF-8"));
        Robolectric.buildActivity(MainActivity.class, intent()).setup();
        assertEquals("https://promo.example.org/play?id=4", StartTest.next().getStringExtra("url"));
    }

    /** The Play store's broadcast to the installed app, with the referrer of the link it was installed from. */
    private void installReferrer(String referrer) {
        // setPackage makes this an explicit broadcast to this app's receiver, and the idle
        // delivers it before the activity starts.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFirstOpenRedirectGoesBeforeThePlayReferrer() throws Exception {
        ReflectionHelpers.setStaticField(DeferredDeeplinkHandler.class, "started", false);
        area.firstOpenRedirect = "https://promo.example.org/uac";
        AppPrefs.getInstance().setReferrers("ddl=" + URLEncoder.encode("https://promo.example.org/ddl", "UTF-8"));
        Robolectric.buildActivity(MainActivity.class, intent()).setup();
        long deadline = System.currentTimeMillis() + 10000;
        // The first-open request goes out on a background thread, so the test sleeps until the
        // backend has logged one, for up to 10 s.
        while (area.firstOpens.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Extra time for the redirect reply to return and its page to start before checking which
        // link opened.
        Thread.sleep(300);
        // The value the backend recorded for the first-open request begins with "(Android ".
        assertTrue(area.firstOpens.get(0).startsWith("(Android "));
        // The redirect link opens, not the ddl link stored in the referrers.
        assertEquals("https://promo.example.org/uac", StartTest.next().getStringExtra("url"));
    }

    @Test
    public void tabTapsAreCountedAndTheSocialTabIsReported() {
        // With batches of one, each tracking event is sent at once, so the social tab's click
        // reaches the backend without waiting for a batch to fill.
        StatEventManager.setMaxBatchSize(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent()).setup().get();
        main.findViewById(R.id.discovery).performClick();
        BaseArea stats = server.area(BaseArea.class);
        await(() -> !area.socialReports.isEmpty());
        // Searches every uploaded batch for an event whose "b" is "social" and whose "et" is
        // "click".
        await(() -> stats.traceBatches().stream().flatMap(b -> b.stream())
                .anyMatch(e -> e.has("b") && "social".equals(e.get("b").getAsString()) && "click".equals(e.get("et").getAsString())));
        assertEquals(user, area.socialReports.get(0));
    }

    @Test
    public void aLanguageChosenElsewhereRestartsOnTheSameTab() {
        // Saved because the language change below writes LanguageHelper's static field, which is
        // put back at the end.
        String language = ReflectionHelpers.getStaticField(LanguageHelper.class, "currentLanguage");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent().putExtra("select_tab", "cart")).setup();
        LanguageInfo hindi = new LanguageInfo();
        hindi.setLanguageCode("hi");
        // Posting the language event restarts the screen: the activity finishes and starts itself
        // again with the same select_tab extra.
        EventBus.getDefault().post(new LanguageInfoHolder(hindi));
        assertTrue(main.get().isFinishing());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("cart", again.getStringExtra("select_tab"));
        assertEquals("hi", LanguageHelper.getCurrentLanguageCode());
        // Tears the finished instance down before the static language value is restored.
        main.pause().stop().destroy();
        ReflectionHelpers.setStaticField(LanguageHelper.class, "currentLanguage", language);
    }

    @Test
    public void aNetworkChangeUpdatesTheNetworkCookie() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.buildActivity(MainActivity.class, intent()).setup();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(manager).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wifi", CookieHelper.getCookieValue("network_type"));
    }

    @Test
    public void thirtyHomeTapsAskForTheDebugPasswordFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent()).setup().get();
        // Each tap is followed by an idle so every click is handled; thirty home taps open a
        // password dialog rather than the debug panel itself.
        for (int i = 0; i < 30; i++) {
            main.findViewById(R.id.home).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog verify = ShadowDialog.getLatestDialog();
        // The failure message reports the presenter's tap count and whether the screen is shown,
        // to explain a missing dialog.
        assertNotNull("taps " + ReflectionHelpers.getField(main.getPresenter(), "tapCount") + " shown " + main.isShown(), verify);
        assertNotNull(verify.findViewById(R.id.debug_verify_edt_password));
        ((EditText) verify.findViewById(R.id.debug_verify_edt_password)).setText("guess");
        verify.findViewById(R.id.debug_verify_btn_password).performClick();
        // A wrong password only shows a toast and leaves the dialog open.
        assertEquals("please input right password", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isShowing());
        ((EditText) verify.findViewById(R.id.debug_verify_edt_password)).setText("DEBUG_PASSWORD_PLACEHOLDER");
        // With the expected password, the dialog opens DebugPanelActivity.
        verify.findViewById(R.id.debug_verify_btn_password).performClick();
        assertEquals(DebugPanelActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private Intent intent() {
        return new Intent(app, MainActivity.class);
    }

    /**
     * Unlike MainReceiversTest's await, this one advances virtual time by 50 ms each round instead
     * of sleeping. It fails with "timed out" once 10 s of wall time have passed.
     */
    static void await(BooleanSupplier condition) {
        for (long deadline = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
