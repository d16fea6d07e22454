/*
 * Lazily created singleton that builds engagement HTTP requests and passes each response to every
 * registered RequestCallback. init2 must run before addListener because it creates the listener
 * list. sendRequest writes control keys for URL, method and content type into the params map, then
 * hands the map to the inherited sendRequest. onResponse treats status 200 or 202 as success and
 * anything else as failure.
 */
package com.evdenor.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class EngagementRequest extends BaseRequest {

    private static EngagementRequest instance;
    private List<RequestCallback> listeners;
    private EngagementRequest() {

    }


    public static EngagementRequest getInstance() {
        if (instance == null) {
            // Created on the first call; later calls return the same object.
            instance = new EngagementRequest();
        }
        return instance;
    }

    @Override
    public void init2(Context ctx) {
        super.init2(ctx);
        // Creates the list only once, so calling init2 again keeps listeners that are already
        // registered.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
    }

    void addListener(RequestCallback callback) {
        if (listeners == null) {
            Logger2.warn("PIOEngReqM rCL call init first");
            return;
        }
        // Duplicates, judged by equals, are ignored, so a listener is notified once per response.
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    void sendRequest(Map<String,String> params, RequestType type) {
        if (params == null) {
            Logger2.warn("PIOEngReqM sR request params unavailable");
            return;
        }
        String requestUrl = getRequestUrl(type);
        // Writes control entries into the caller's map, so the map must be mutable.
        params.put("httpRequestContentType", "application/x-www-form-urlencoded");
        params.put("httpRequestType", "POST");

        // populate fields as per the type of request
        if(type == RequestType.TYPE_EMAIL_CONVERSION){
            // email conversion request.
            requestUrl+="?" + params.get("payload");
            // Example: a payload of "a=1&b=2" turns the URL into "<url>?a=1&b=2". The payload
            // entry is then removed and the method becomes GET instead of POST.
            params.remove("payload");
            params.put("httpRequestType","GET");
        }

        params.put("httpRequestUrl", requestUrl);
        sendRequest(params);
    }

    private String getRequestUrl(RequestType type) {
        return Config2.INSTANCE.getURLForRequestType(type);
    }

    @Override
    protected String getRequestTag() {
        return Config2.INSTANCE.getURLForRequestType(RequestType.TYPE_ENGAGEMENT);
    }

    @Override
    public void onResponse(NetworkResponse response) {
        if (response != null && listeners != null) {
            for (RequestCallback listener : listeners) {
                // Checked for each listener, so every listener gets the same outcome. Example: a
                // 202 goes to onSuccess and a 404 goes to onFailure, each with the response body.
                if (response.getStatusCode() != 200 && response.getStatusCode() != 202) {
                    Logger2.warn("PIOEngReqM oF " + response.getBody());
                    listener.onFailure(response.getBody());
                } else {
                    Logger2.debug("PIOEngReqM oS " + response.getBody());
                    listener.onSuccess(response.getBody());
                }
            }
        }
    }



    @Override
    public void onComplete(boolean isSuccess) {

    }
}
