/*
 * Asks the gateway for the status of a stored payment with an authorized, form-encoded POST whose
 * path and extra field depend on the payment method. verifyOrder joins the ApiBase address with
 * buildPath and queues the request on a lazily created shared queue. Volley then calls getParams,
 * getHeaders and getBodyContentType, which read the order ids, the method-specific data and the
 * bearer token from StorageHelper at send time. Results go to the given listeners, with no retry
 * and no response caching.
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

public class VerifyOrderApi extends ApiBase {

    private static RequestQueue sRequestQueue;

    /**
     * One queue per process, created once under the class lock from the application context.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * With env "TEST", UPI and GPAY give "billpay/upi/checkStatusPayRequest"; otherwise the prefix
     * is dropped and the path starts with "/".
     */
    private String buildPath(String env, CreateOrderApi.PaymentMethod paymentMethod) {
        String url = null;

        switch (paymentMethod) {
            case AMAZON:
                url = (env.equals("TEST") ? "billpay" : "") + "/amazonpayment/checkstatus";
                break;
            case PHONE_PE:
                url = (env.equals("TEST") ? "billpay" : "") + "/phonepepayment/checkstatus";
                break;
            case UPI:
            default:
                url = (env.equals("TEST") ? "billpay" : "") + "/upi/checkStatusPayRequest";
                break;
        }

        return url;
    }

    private Map<String, String> buildParams(CreateOrderApi.PaymentMethod paymentMethod) {
        Log.d("VerifyOrderApi", "Payment verification params");
        Map<String, String> params = new HashMap<>();

        String orderId = StorageHelper.getString("orderId");
        String appId = StorageHelper.getString("appId");
        String transactionId = StorageHelper.getString("transactionId");
        params.put("orderId", orderId);
        Log.d("VerifyOrderApi", "orderId" + orderId);

        params.put("appId", appId);
        Log.d("VerifyOrderApi", "appId" + appId);

        params.put("transactionId", transactionId);
        Log.d("VerifyOrderApi", "transactionId" + transactionId);


            // PhonePe adds the stored phonePeResponse and Amazon adds paymentCode; UPI and GPAY
            // send only the three ids above.
            if(paymentMethod==CreateOrderApi.PaymentMethod.PHONE_PE){
                params.put("phonePeResponse", StorageHelper.getString("phonePeResponse"));
                Log.d("VerifyOrderApi", "phonePeResponse" + StorageHelper.getString("phonePeResponse"));
            }
            else if(paymentMethod==CreateOrderApi.PaymentMethod.AMAZON){
                String paymentCode =StorageHelper.getString("paymentCode");
                params.put("paymentCode",paymentCode);
                Log.d("VerifyOrderApi", "paymentCode"+paymentCode);

        }
        return params;
    }


    public void verifyOrder(final Context context, String env, final CreateOrderApi.PaymentMethod paymentMethod, final Listener<String> listener, ErrorListener errorListener) {
        RequestQueue requestQueue = getRequestQueue(context);
        String url = getBaseUrl(env) + buildPath(env, paymentMethod);

        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return buildParams(paymentMethod);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Log.d("VerifyOrderApi", "Verify Request Header : ");

                // getString gives "" when no token is stored, so the header is then "Bearer " with
                // nothing after it.
                String authToken = "Bearer " + StorageHelper.getString("token");
                Map<String, String> params = super.getHeaders();
                Map<String, String> headers = new HashMap<>();
                // Removing an inherited Authorization entry keeps putAll from replacing the token
                // header set just below.
                params.remove("Authorization");

                headers.put("Authorization", authToken);
                Log.d("VerifyOrderApi", "Authorization header set");

                headers.putAll(params);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as URL-encoded form data in UTF-8, matching how Volley encodes
                // getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // The response is not cached and no retry follows a 20 second timeout, so each status
        // check is a single network attempt.
        request.setShouldCache(false);
        int socketTimeout = 20000;// 20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }




}
