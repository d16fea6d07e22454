/*
 * Fetches in-app messages with one GET request at a time and reports the outcome to a
 * MessageCenterCallback as a NetworkResponse. requestInAppMessage sets requestInProgress before
 * sending, and onResponse clears it when any non-null response arrives, so calls in between are
 * dropped. The URL comes from Config2 using the request's context; an empty URL is reported as a
 * failure straight away. Status 200 or 202 counts as success.
 */
package com.evdenor.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class IamRequest extends BaseRequest {
    /**
     * Set when a request is sent and cleared only in onResponse with a non-null response.
     */
    private boolean requestInProgress;
    private String responseBody;
    private MessageCenterCallback callback;


    public void setCallback(MessageCenterCallback callback) {

        this.callback = callback;
    }



    /**
     * send an IAM request if request is not already in progress.
     */
    public void requestInAppMessage() {
        if (requestInProgress) {
            // A repeated call is dropped without any callback.
            Logger2.verbose("PIOIAMMReqM fIAMM Request already in progress... ignoring the new request");
        } else {
            String requestURL = getRequestTag();
            if (!TextUtils.isEmpty(requestURL)) {
                requestInProgress = true;
                Map<String, String> requestHeaders = new HashMap<>();
                requestHeaders.put("httpRequestUrl", requestURL);
                requestHeaders.put("httpRequestHeaderAccept", "application/json");
                requestHeaders.put("httpRequestType", "GET");
                sendRequest(requestHeaders);
            }else{
                // No request is sent and requestInProgress stays unchanged, so a later call tries
                // again.
                notifyCallback(false,null,"IAM Fetch not supported",null);
            }
        }
    }

    /**
     * Passes the outcome of the fetch to the registered callback, if any.
     */
    private void notifyCallback(boolean isSuccess, String message, String error, String description) {
        // With no callback set, the outcome is discarded.
        if (callback != null) {

            // create the response and populate values.
            NetworkResponse networkResponse = new NetworkResponse();
            networkResponse.setBody(message);
            networkResponse.setDescription(description);

            if (isSuccess)
                callback.onSuccess(networkResponse);
            else
                callback.onFailure(networkResponse);

        }
    }


    @Override
    public void onComplete(boolean isSuccess) {


    }

    @Override
    protected String getRequestTag() {
        String requestUrl = Config2.INSTANCE.composeIAMFetchUrl(context, RequestType.TYPE_INAPP_MSG);
        Logger2.info("IAM Pull requestUrl ::" + requestUrl);
        return requestUrl;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        if (response != null) {
            // Cleared before the status check, so a failed fetch also allows a new request.
            requestInProgress = false;
            if (response.getStatusCode() == 200 || response.getStatusCode() == 202) {
                Logger2.debug("PIOIAMReqM oS IAM Received Successfully");
                responseBody = response.getBody();
                notifyCallback(true, responseBody, null, response.getDescription());
            } else {
                Logger2.verbose("PIOIAMReqM oF " + response.getBody());
                notifyCallback(false,null,response.getBody(),response.getDescription());
            }
        }
    }
}
