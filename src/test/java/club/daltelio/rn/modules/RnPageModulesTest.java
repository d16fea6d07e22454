package club.daltelio.rn.modules;

import static club.daltelio.rn.RnBridge.call;
import static club.daltelio.rn.RnBridge.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import club.daltelio.host.Backend;
import club.daltelio.reactnative.RNActivity;
import club.daltelio.reactnative.RNTransparentActivity;
import club.daltelio.rn.RnBridge;
import club.daltelio.system.FileUtils;
import club.daltelio.ui.web.CommonWebPageActivity;

/** RNRouter, RNBroadcast and RNLog as a page's JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class RnPageModulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void routerOpensPagesModalsTheBrowserAndClosesPages() throws Throwable {
        Backend.start();
        RNActivity page = RnBridge.page("Home");
        call("RNRouter", "openURL", "uri", "/native_rn?initialPage=Cart", "openType", "modal",
                "initialProperties", map("from", "rn"));
        Intent modal = shadowOf(app).getNextStartedActivity();
        assertEquals(RNTransparentActivity.class.getName(), modal.getComponent().getClassName());
        RNTransparentActivity cart = Robolectric.buildActivity(RNTransparentActivity.class, modal).setup().get();
        assertEquals("Cart", ((TextView) RnBridge.root(cart).getChildAt(0)).getText().toString());
        assertEquals("rn", RnBridge.root(cart).getAppProperties().getString("from"));

        call("RNRouter", "openURL", "uri", "https://www.example.org/terms");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebPageActivity.class.getName(), web.getComponent().getClassName());

        call("RNRouter", "openBrowser", "uri", "https://www.example.org/terms");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/terms", browser.getDataString());

        assertTrue(call("RNRouter", "closeModalPage").isSettled());
        call("RNRouter", "closePage");
        assertTrue(cart.isFinishing());
    }

    /** Back on a React page goes to its JS side first, which may keep the page (a modal closing) or close it. */
    @Test
    public void backOnAReactPageIsLeftToItsJsSide() throws Throwable {
        RNActivity page = RnBridge.page("AddressList");
        List<String> events = new ArrayList<>();
        RnBridge.manager().addJSModuleListener(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (name, data) -> events.add(name));
        page.onBackPressed();
        assertEquals(Arrays.asList("hardwareBackPress"), events);
        assertFalse(page.isFinishing());
        call("RNRouter", "closePage");
        assertTrue(page.isFinishing());
    }

    @Test
    public void broadcastReachesJsListenersAndSetsThePageResult() throws Throwable {
        RNActivity page = RnBridge.page("AddressList");
        List<String> events = new ArrayList<>();
        RnBridge.manager().addJSModuleListener(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(name + " " + ((ReadableMap) data).getMap("data").getString("id")));
        int tag = RnBridge.root(page).getRootViewTag();
        call("RNBroadcast", "broadcast", "event", "ADDRESS_SELECTED", "data", map("id", "a7"), "code", 0, "rootTag", tag);
        assertTrue(events.contains("ADDRESS_SELECTED a7"));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("a7", new JSONObject(shadowOf(page).getResultIntent().getStringExtra("data")).getString("id"));

        call("RNBroadcast", "broadcast", "rootTag", tag);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void logRegistersThePageAndSendsItsEvents() throws Throwable {
        BackendServer backend = Backend.start();
        RNActivity page = RnBridge.page("ProductDetail");
        int tag = RnBridge.root(page).getRootViewTag();
        call("RNLog", "registerPageID", "id", 12, "rootTag", tag);
        call("RNLog", "registerPageUrl", "url", "/product/9", "rootTag", tag);
        assertEquals(12, page.getPageId());
        assertEquals("/product/9", page.getPageUrl());

        call("RNLog", "addEvent", "mid", "3.4", "et", "click", "flush", "1", "rootTag", tag);
        // the page's own statistics may reach /trace first; the event comes in one of the next uploads
        while (!RnBridge.request(backend, "/trace").getBody().readUtf8().contains("\"mid\":\"1.12.3.4\"")) {
        }

        assertEquals(1, ((ReadableMap) call("RNLog", "adjustWillOpenURL").getValue()).getInt("code"));
        call("RNLog", "logJsException", "error", "TypeError: price is undefined");
        assertTrue(FileUtils.readCacheFile("local_js_exception.txt").contains("TypeError: price is undefined"));
    }
}
