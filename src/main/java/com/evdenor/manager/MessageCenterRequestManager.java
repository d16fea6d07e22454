/*
 * Fetches message center data with one GET at a time and reports the outcome to a single listener.
 * fetchMessages records the query, builds the URL through getRequestTag and passes request
 * settings to BaseRequest.sendRequest; the reply arrives in onResponse, which clears the
 * in-progress flag and forwards body and description through notifyListener. Calls made while a
 * request is pending are dropped, not queued.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for Message Center Requests
 */
final class MessageCenterRequestManager extends BaseRequest {

    // Internal
    private boolean requestInProgress = false;
    private MessageCenterCallback listener;
    /**
     * Read by getRequestTag; kept until the next fetchMessages call replaces it.
     */
    private String queryParam;
    private String responseBody;

    @Override
    public void init2(Context context) {
        super.init2(context);
    }

    /**
     * Set Listener for Message Center Request Manager
     * Setting a new one would overwrite it
     *
     * @param listener
     */
    public void setListener(MessageCenterCallback listener) {
        this.listener = listener;
    }

    /**
     * Initiate a request for Fetching Message Center Messages
     *
     * @param queryString
     */
    public void fetchMessages(String queryString) {
        if (requestInProgress) {
            Logger2.verbose("PIOMCReqM fMFMC Request already in progress... ignoring the new request");
            return;
        }

        // Must be set before getRequestTag runs, since that method appends it to the URL.
        this.queryParam = queryString;
        String urlString = getRequestTag();

        if (!TextUtils.isEmpty(urlString)) {
            requestInProgress = true;
            Map<String, String> contextData = new HashMap<>();
            contextData.put("httpRequestUrl", urlString);
            contextData.put("httpRequestHeaderAccept", "application/json");
            contextData.put("httpRequestType", "GET");
            sendRequest(contextData);
        } else {
            // An empty URL means the feature is unavailable; the listener gets a failure with no
            // network call and the in-progress flag stays false.
            notifyListener(false, null, "Message Center not supported", null);
        }
    }

    @Override
    public void onResponse(NetworkResponse response) {
        if (response != null) {
            // The flag is cleared only when a non-null response arrives.
            requestInProgress = false;
            // Both 200 and 202 count as success.
            if ((response.getStatusCode() == 200) || (response.getStatusCode() == 202)) {
                // Success
                Logger2.debug("PIOMCReqM oS MC Received Successfully");
                responseBody = response.getBody();
                notifyListener(true, responseBody, null, response.getDescription());
            } else {
                // Failed
                Logger2.verbose("PIOMCReqM oF " + response.getBody());
                notifyListener(false, null, response.getBody(), response.getDescription());
            }
        }
    }

    @Override
    public void onComplete(boolean status) {

    }

    @Override
    protected String getRequestTag() {
        String urlString = Config2.INSTANCE.composeMessageCenterUrl(context, RequestType.TYPE_MESSAGE_CENTER);
        try {
            // The query is URL-encoded as one piece and appended straight to the base URL, e.g. "a
            // b" becomes "a+b"; if encoding throws, the URL is returned without it.
            urlString += TextUtils.isEmpty(queryParam) ? "" : URLEncoder.encode(queryParam, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger2.debug("PIOMCReqM gRU error: " + e.getMessage());
        }
        return urlString;
    }

    /*
     * Notifies the listener for Success and Failure
     */
    private void notifyListener(boolean success, String bodyString, String errorBodyString, String description) {
        if (listener != null) {
            // A new response carries only body and description, not the status code; on failure
            // the body holds the error text.
            NetworkResponse response = new NetworkResponse();
            response.setBody(bodyString);
            response.setDescription(description);

            if (success) {
                listener.onSuccess(response);
            } else {
                listener.onFailure(response);
            }
        }
    }
}
