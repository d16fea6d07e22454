/*
 * Checks the payment handlers. open_payment starts PayActivity with the page's url and order_name,
 * then finishes the page. Google Pay readiness comes from the flag set through do__2.if__4(). A
 * Google Pay payment is answered from whatever the Google Pay activity returns. The flag is
 * switched off after every test, so a test that turns it on does not carry over to the next.
 */
package club.daltelio.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorlera.cashfreesdk.do__2;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import club.daltelio.ui.pay.PayActivity;

/**
 * The page's bridge calls about paying: the payment page, and Google Pay readiness and payment through the
 * Cashfree service and the Google Pay app, which answer "not ready" and "not paid" unless a test says so.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgePaymentTest extends WebBridgePage {

    @After
    public void tearDown() {
        // Puts readiness back to false, the state googlePayReadinessComesFromCashfree expects at
        // its start.
        do__2.if__4().setGooglePayReady(false);
    }

    @Test
    public void openPaymentOpensThePayPageInsteadOfThisOne() {
        web.call("open_payment", "{\"url\":\"/payment/checkout/SO1\",\"order_name\":\"SO1\"}");
        // started drains every started activity and keeps the PayActivity one, so another start
        // before it cannot hide it.
        Intent pay = WebPage.started(PayActivity.class);
        assertEquals("/payment/checkout/SO1", pay.getStringExtra("url"));
        assertEquals("SO1", pay.getStringExtra("order_name"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void openPaymentWithoutAnOrderOpensNothing() {
        // With an empty url and no order_name, nothing must reach PayActivity.
        web.call("open_payment", "{\"url\":\"\"}");
        assertNull(WebPage.started(PayActivity.class));
    }

    @Test
    public void googlePayReadinessComesFromCashfree() {
        // With readiness off the answer is code 1; once it is on, code 0 with the message "google
        // pay ready".
        assertEquals(1, web.json("isGooglePayReady", "{}").get("code").getAsInt());
        do__2.if__4().setGooglePayReady(true);
        JsonObject ready = web.json("isGooglePayReady", "{}");
        assertEquals(0, ready.get("code").getAsInt());
        assertEquals("google pay ready", ready.get("message").getAsString());
    }

    @Test
    public void googlePayPaymentAnswersWhatGooglePayReturns() {
        String order = "{\"orderId\":\"SO1\",\"amount\":\"499.00\"}";
        // triggerGooglePay answers later: it starts an activity in the Google Pay package for a
        // result, passing the order JSON unchanged as paymentDataRequestJson.
        assertNull(web.call("triggerGooglePay", order));
        ShadowActivity.IntentForResult pay = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.google.android.apps.nbu.paisa.user", pay.intent.getPackage());
        assertEquals(order, pay.intent.getStringExtra("paymentDataRequestJson"));
        // A cancelled result with no intent answers code 1.
        shadowOf(page).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, WebPage.parse(web.answer()).get("code").getAsInt());

        web.call("triggerGooglePay", order);
        pay = shadowOf(page).getNextStartedActivityForResult();
        // A successful result's paymentDataJson is passed back to the page as a string under data,
        // with code 0, not parsed into an object.
        shadowOf(page).receiveResult(pay.intent, Activity.RESULT_OK,
                new Intent().putExtra("paymentDataJson", "{\"txnId\":\"T9\",\"status\":\"SUCCESS\"}"));
        JsonObject paid = WebPage.parse(web.answer());
        assertEquals(0, paid.get("code").getAsInt());
        assertEquals("{\"txnId\":\"T9\",\"status\":\"SUCCESS\"}", paid.get("data").getAsString());
    }
}
