/*
 * Submits a payment order as a form-encoded POST to a gateway path chosen by payment method, on
 * one Volley queue shared by all calls. Every order field comes from StorageHelper, not from
 * arguments, and is read when Volley asks for the body, so callers must store the fields first.
 * The response or error goes to the given listeners. The request is sent once, with no retry, and
 * bypasses Volley's cache. The nested PaymentMethod enum also picks the paths in the cancel and
 * verify requests.
 */
package com.dorlera.cashfreesdk.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlera.cashfreesdk.utils.StorageHelper;

import java.util.HashMap;
import java.util.Map;

public class CreateOrderApi extends ApiBase {

    /**
     * Static switch read by createOrder; when it is false nothing is sent and neither listener is
     * ever called.
     */
    private static boolean requestEnabled = true;

    private static RequestQueue sharedQueue;

    /**
     * Lazy, lock-guarded and built from the application context, like the other request classes,
     * but this queue is separate from theirs.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * GPAY falls through to the UPI path. With env "TEST", UPI gives
     * "billpay/checkout/post/upi-submit" and AMAZON gives "billpay/amazonpayment/processpayment";
     * otherwise the prefix is dropped, leaving "/amazonpayment/processpayment".
     */
    private String buildPath(String env, PaymentMethod paymentMethod) {
        String url = null;

        switch (paymentMethod) {
            case AMAZON:
                url = (env.equals("TEST") ? "billpay" : "") + "/amazonpayment/processpayment";
                break;
            case PHONE_PE:
                url = (env.equals("TEST") ? "billpay" : "") + "/phonepepayment/processpayment";
                break;
            case UPI:
            default:
                url = (env.equals("TEST") ? "billpay/" : "") + "checkout/post/upi-submit";
                break;
        }

        return url;
    }

    private Map<String, String> buildParams(Context context, PaymentMethod paymentMethod) {
        Log.d("CreateOrderApi", "Order Creation params ");
        String paymentMode = StorageHelper.getString("paymentMode");
        String orderId = StorageHelper.getString("orderId");
        String orderCurrency = StorageHelper.getString("orderCurrency");
        String paymentModes = StorageHelper.getString("paymentModes");
        String source = StorageHelper.getString("source");
        String orderNote = StorageHelper.getString("orderNote");
        String appId = StorageHelper.getString("appId");
        String customerName = StorageHelper.getString("customerName");
        String customerEmail = StorageHelper.getString("customerEmail");
        String customerPhone = StorageHelper.getString("customerPhone");
        String tokenData = StorageHelper.getString("tokenData");
        String orderAmount = StorageHelper.getString("orderAmount");
        String notifyUrl = StorageHelper.getString("notifyUrl");
        Map<String, String> params = new HashMap<>();
        // getString yields "" rather than null for an absent or blank entry, so isEmpty is safe
        // here and an unset paymentMode is left out of the form entirely.
        if (!paymentMode.isEmpty()) {
            params.put("paymentMode", paymentMode);
            Log.d("paymentMode", paymentMode);

        }
        // Only PhonePe orders carry the version code, which is always sent, and tags only when
        // non-blank; other methods never send either field.
        if (paymentMethod == PaymentMethod.PHONE_PE) {
            params.put("phonePeVersionCode", StorageHelper.getString("phonePeVersionCode"));
            Log.d("phonePeVersionCode", StorageHelper.getString("phonePeVersionCode"));

            if (!StorageHelper.getString("tags").isEmpty()) {
                params.put("tags", StorageHelper.getString("tags"));
                Log.d("tags",StorageHelper.getString("tags"));
            }
        }

        // The remaining twelve fields are always sent, and an absent one goes out as an empty
        // string.
        params.put("orderId", orderId);
        params.put("orderCurrency", orderCurrency);
        params.put("source", source);
        params.put("paymentModes", paymentModes);
        params.put("orderNote", orderNote);
        params.put("appId", appId);
        params.put("tokenData", tokenData);
        params.put("customerName", customerName);
        params.put("customerEmail", customerEmail);
        params.put("customerPhone", customerPhone);
        params.put("orderAmount", orderAmount);
        params.put("notifyUrl", notifyUrl);

        Log.d("orderId", orderId);
        Log.d("orderCurrency", orderCurrency);
        Log.d("source", source);
        Log.d("paymentModes", paymentModes);
        Log.d("orderNote", orderNote);
        Log.d("appId", appId);
        Log.d("customerName", customerName);
        Log.d("customerEmail", customerEmail);
        Log.d("customerPhone", customerPhone);
        Log.d("orderAmount", orderAmount);
        Log.d("notifyUrl", notifyUrl);
        return params;
    }

    /**
     * The request is built fresh per call on a shared queue; listeners run on Volley's delivery
     * thread.
     */
    public void createOrder(final Context context, String env, PaymentMethod paymentMethod, final Listener<String> listener, ErrorListener errorListener) {
        if (requestEnabled) {
            RequestQueue requestQueue = getRequestQueue(context);
            String url = getBaseUrl(env) + buildPath(env, paymentMethod);

            StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    // Runs whenever Volley builds the body, so storage is read at that moment, not
                    // when createOrder was called.
                    return buildParams(context, paymentMethod);
                }
            };

            try {
                // the body carries the order token, so only its size is logged
                Log.i("CreateOrderApi","Request body: " + request.getBody().length + " bytes");
            } catch (AuthFailureError e) {
            }
            // Removes any cached response for this address and turns caching off, so each
            // submission goes to the network.
            requestQueue.getCache().remove(url);
            request.setShouldCache(false);
            int socketTimeout = 20000;// 20 seconds
            // Zero retries: a timed-out order submission is reported to the error listener instead
            // of being posted a second time.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
            request.setRetryPolicy(policy);
            requestQueue.add(request);
        }
    }

    /**
     * Picks the endpoint in all three request classes; GPAY has no branch of its own and takes the
     * UPI path in each.
     */
    public enum PaymentMethod {
        UPI,
        GPAY,
        PHONE_PE,
        AMAZON
    }
}
