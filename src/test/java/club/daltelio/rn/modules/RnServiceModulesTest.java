/*
 * Calls the service modules RNCart, RNShare, RNUdesk and RNGoogle through RnBridge.call and checks
 * the codes and messages in the maps they return. Their side effects are checked as requests on
 * the test backend, packages in the package manager's shadow, and intents started on the
 * application or the page. The pay test changes a process-wide readiness flag and restores it, so
 * that later tests see it false again.
 */
package club.daltelio.rn.modules;

import static club.daltelio.rn.RnBridge.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.dorlera.cashfreesdk.do__2;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;
import club.daltelio.host.Backend;
import club.daltelio.reactnative.RNActivity;
import club.daltelio.rn.RnBridge;
import club.daltelio.ui.main.MainActivity;

/** RNCart, RNShare, RNUdesk and RNGoogle as the JS side calls them. */
@RunWith(RobolectricTestRunner.class)
public class RnServiceModulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cartCountChangeMakesTheMainScreenFetchTheCount() throws Throwable {
        BackendServer backend = Backend.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // MainActivity has to be running, because it is the one that fetches the cart count.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first wait takes MainActivity's own fetch at startup; the second one, after
        // updateCartCount, shows that the call makes the main screen fetch the count again.
        RnBridge.request(backend, "/cf-cart/cartCount");
        assertTrue(call("RNCart", "updateCartCount").isSettled());
        RnBridge.request(backend, "/cf-cart/cartCount");
    }

    @Test
    public void shareGoesToTheChosenAppOrSaysWhyNot() throws Throwable {
        RnBridge.page("ProductDetail");
        // The package is not installed yet, so the answer is code 1 with a message saying so, and
        // nothing is started.
        ReadableMap missing = (ReadableMap) call("RNShare", "shareToWhatsApp", "type", 0, "content_url", "https://shop.example/p/1").getValue();
        assertEquals(1, missing.getInt("code"));
        assertEquals("WhatsApp is not installed", missing.getString("message"));

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        // The chooser opens; no result comes back from the other app.
        assertEquals(2, ((ReadableMap) call("RNShare", "shareToWhatsApp", "type", 0, "content_url", "https://shop.example/p/1").getValue()).getInt("code"));
        // The started intent is a chooser whose EXTRA_INTENT holds the send intent, aimed at the
        // installed package and carrying content_url as its text.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("https://shop.example/p/1", send.getStringExtra(Intent.EXTRA_TEXT));

        // Type 1 with no images fails with a message about the missing images, so images are
        // checked before any installed app.
        ReadableMap noImages = (ReadableMap) call("RNShare", "shareToSnapchat", "type", 1).getValue();
        assertEquals("Share failed: no images to share", noImages.getString("message"));
    }

    @Test
    public void udeskTellsTheUnreadCount() throws Throwable {
        // No page is needed; with no unread messages the module answers 0.
        assertEquals(0, ((ReadableMap) call("RNUdesk", "getUnreadCount").getValue()).getInt("unreadCount"));
    }

    @Test
    public void googlePayIsNotReadyUnlessTheServiceSaysSoAndPaysThroughItsApp() throws Throwable {
        assertEquals(1, ((ReadableMap) call("RNGoogle", "isGooglePayReady").getValue()).getInt("code"));
        // The readiness flag lives on the object that do__2.if__4() returns; the finally block
        // puts it back to false whether or not the assertion passes.
        do__2.if__4().setGooglePayReady(true);
        try {
            assertEquals(0, ((ReadableMap) call("RNGoogle", "isGooglePayReady").getValue()).getInt("code"));
        } finally {
            do__2.if__4().setGooglePayReady(false);
        }

        RNActivity page = RnBridge.page("Checkout");
        // paymentInfo is passed unchanged as the paymentDataRequestJson extra of an activity
        // started for a result on the Checkout page.
        PromiseImpl pay = call("RNGoogle", "triggerGooglePay", "paymentInfo", "{\"amount\":\"499.00\"}");
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("{\"amount\":\"499.00\"}", request.intent.getStringExtra("paymentDataRequestJson"));
        // RESULT_OK with paymentDataJson settles the promise with a JSON string whose code is 0
        // and whose data is that extra, unchanged.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("paymentDataJson", "{\"txnId\":\"T1\"}"));
        JSONObject result = new JSONObject((String) pay.getValue());
        assertEquals(0, result.getInt("code"));
        assertEquals("{\"txnId\":\"T1\"}", result.getString("data"));
    }
}
