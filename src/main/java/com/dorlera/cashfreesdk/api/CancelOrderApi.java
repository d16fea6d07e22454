/*
 * Sends a form-encoded POST that reports a dropped UPI payment for the stored order, on one Volley
 * queue shared by every call. cancelOrder joins the ApiBase address with buildPath and queues the
 * request. getParams and getHeaders then read orderId, appId, transactionId and the bearer token
 * from StorageHelper, so those values must be stored before the request goes out. Only UPI and
 * GPAY are accepted; AMAZON and PHONE_PE throw before anything is queued.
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

public class CancelOrderApi extends ApiBase {

    private static RequestQueue sharedRequestQueue;

    /**
     * Created once under the class lock from the application context, so the queue does not keep
     * an activity alive; later calls reuse it whatever context they pass.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    private String buildPath(String env, CreateOrderApi.PaymentMethod paymentMethod) {
        switch (paymentMethod) {
            case AMAZON:
            case PHONE_PE:
                throw new RuntimeException("Not supported");
            case UPI:
            default:
                // With env "TEST" this gives "billpay/upi/droppedUserStatus", otherwise
                // "upi/droppedUserStatus", appended to a base that ends in a slash.
                return (env.equals("TEST") ? "billpay/" : "") + "upi/droppedUserStatus";
        }
    }

    private Map<String, String> buildParams() {
        Log.d("CancelOrderApi", "Order Cancellation API params");
        Map<String, String> params = new HashMap<>();

        String orderId = StorageHelper.getString("orderId");
        String appId = StorageHelper.getString("appId");
        String transactionId = StorageHelper.getString("transactionId");

        params.put("orderId", orderId);
        Log.d("CancelOrderApi", "orderId" + orderId);
        params.put("appId", appId);
        Log.d("CancelOrderApi", "appId" + appId);

        params.put("transactionId", transactionId);
        Log.d("CancelOrderApi", "transactionId" + transactionId);

        return params;
    }

    public void cancelOrder(final Context context, String env, CreateOrderApi.PaymentMethod paymentMethod, final Listener<String> listener, ErrorListener errorListener) {
        RequestQueue requestQueue = getRequestQueue(context);
        String url = getBaseUrl(env) + buildPath(env, paymentMethod);

        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return buildParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Log.d("CancelOrderApi", "Verify Request Header : ");

                String authToken = "Bearer " + StorageHelper.getString("token");
                Map<String, String> params = super.getHeaders();
                Map<String, String> headers = new HashMap<>();
                // Dropping any inherited Authorization entry before putAll keeps the bearer token,
                // put on the next line, from being replaced.
                params.remove("Authorization");

                headers.put("Authorization", authToken);
                Log.d("CancelOrderApi", "Authorization header set");

                headers.putAll(params);
                return headers;
            }
        };
        try {
            // getBody builds the form body from getParams, so buildParams already reads storage
            // here and runs again when the queue sends the request.
            Log.i("CancelOrderApi","Request body: " + new String(request.getBody()));
        } catch (AuthFailureError e) {
        }

        requestQueue.getCache().remove(url);
        request.setShouldCache(false);
        int socketTimeout = 20000;// 20 seconds
        // Allows five retries after the first attempt, starting from the 20 second timeout with a
        // backoff multiplier of 1.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 5, 1f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }
}
