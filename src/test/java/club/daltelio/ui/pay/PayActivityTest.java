package club.daltelio.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.WebArea;
import club.daltelio.R;
import club.daltelio.host.Backend;
import club.daltelio.ui.web.CommonWebPageActivity;
import club.daltelio.ui.web.WebPage;

/**
 * PayActivity shows the payment page of an order; back leads to the unpaid or paid orders, back to the
 * checkout, or, on the payment gateway, asks the server (payment/confirm) where to go.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private static final String CHECKOUT = "https://app.shop.example/payment/checkout/SO1";

    private Application app;
    private PayActivity pay;
    private WebPage web;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PayActivity.class).putExtra("url", CHECKOUT).putExtra("order_name", "SO1");
        pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        web = new WebPage(pay.getWebView()).load(CHECKOUT);
    }

    private String nextWebPage() {
        return WebPage.started(CommonWebPageActivity.class).getStringExtra("url");
    }

    @Test
    public void paymentPageLoadsTheOrderCheckoutWithItsBridge() {
        assertEquals(CHECKOUT, shadowOf(pay.getWebView()).getLastLoadedUrl());
        assertEquals(pay.getString(R.string.payment), ((TextView) pay.findViewById(R.id.activity_pay_title)).getText().toString());
        web.call("close_webview_page", null);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backOnTheCheckoutGoesToTheUnpaidOrders() {
        web.call("goBack", null);
        assertTrue(nextWebPage().startsWith(Backend.url() + "user_center/orders?type=unpaid&_t="));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backOnTheCompletedPaymentGoesToThePaidOrders() {
        web.load("https://app.shop.example/payment/complete/SO1");
        pay.onBackPressed();
        assertTrue(nextWebPage().startsWith(Backend.url() + "user_center/orders?type=paid&_t="));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backOnTheFailedPaymentReturnsToTheCheckout() {
        web.load("https://app.shop.example/payment/failed/SO1");
        pay.onBackPressed();
        assertEquals(CHECKOUT, shadowOf(pay.getWebView()).getLastLoadedUrl());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void leavingTheGatewayAsksTheServerWhereTheOrderGoes() {
        WebArea orders = Backend.start().area(WebArea.class);
        orders.putOrder("SO1", false);
        web.load("https://secure.paytm.example/pay?order=SO1");
        assertEquals(pay.getString(R.string.paytm), ((TextView) pay.findViewById(R.id.activity_pay_title)).getText().toString());

        pay.onBackPressed();
        leave();
        assertTrue(awaitLoaded(Backend.url() + "payment/checkout/SO1"));
        assertFalse(pay.isFinishing());

        orders.putOrder("SO1", true);
        web.load("https://secure.paytm.example/pay?order=SO1");
        pay.onBackPressed();
        leave();
        for (int i = 0; i < 250 && !pay.isFinishing(); i++) {
            sleep();
        }
        assertEquals(Backend.url() + "payment/complete/SO1", nextWebPage());
    }

    @Test
    public void aFailedAnswerKeepsTheGatewayAndBackAsksAgain() {
        Backend.start().area(WebArea.class).confirmDown = true;
        web.load("https://secure.paytm.example/pay?order=SO1");
        pay.onBackPressed();
        leave();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == asked; i++) {
            sleep();
            pay.onBackPressed();
        }
        assertNotSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(pay.isFinishing());
    }

    private static void leave() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private boolean awaitLoaded(String url) {
        for (int i = 0; i < 250 && !url.equals(shadowOf(pay.getWebView()).getLastLoadedUrl()); i++) {
            sleep();
        }
        return url.equals(shadowOf(pay.getWebView()).getLastLoadedUrl());
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        WebPage.idle();
    }
}
