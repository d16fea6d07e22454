/*
 * Singleton that sends JSON GET requests through BaseRequest and fans each response out to
 * registered RequestCallback listeners. init2 must run first, because requestWithUrl and sending
 * both use the stored context.
 */
package com.evdenor.manager;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RequestManager extends BaseRequest {

    //---------------------------------------------------------------------
    //	CONSTRUCTOR
    //---------------------------------------------------------------------
    private static RequestManager instance;

    private RequestManager() {
        //do nothing.
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    @Override
    public void init2(Context context) {
        super.init2(context);
    }

    /**
     * Created on first addListener, and a listener already present is not added again.
     */
    private List<RequestCallback> listeners;

    void addListener(RequestCallback listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(RequestCallback listener) {
        if (listeners != null) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    void requestWithUrl(String location) {
        String userAgent = null;
        // From API 17 the WebView default user agent is used, and before that the JVM's http.agent
        // property.
        if (Build.VERSION.SDK_INT >= 17) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } else {
            userAgent = System.getProperty("http.agent");
        }
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("httpUserAgent", userAgent);
        requestParams.put("httpRequestUrl", location);
        requestParams.put("httpRequestHeaderAccept", "application/json");
        requestParams.put("httpRequestContentType", "application/json");
        requestParams.put("httpRequestType", "GET");

        requestWithParams(requestParams);
    }

    void requestWithParams(Map<String, String> params) {
        // A null map is rejected here before reaching sendRequest, whose own null check runs only
        // when online.
        if (params == null) {
            Logger2.warn("PIORSYSLinkReqM sR request params unavailable");
            return;
        }
        sendRequest(params);
    }

    @Override
    public void onResponse(NetworkResponse response) {
        if (response != null) {
            if (listeners != null) {
                // a copy, as a listener may remove itself when it is told (EngagementManager.onSuccess)
                for (RequestCallback listener : new ArrayList<>(listeners)) {
                    // Each listener sees the same verdict. Status 200 or 202 goes to onSuccess,
                    // and anything else goes to onFailure. The offline case, for example, reaches
                    // onFailure with "No internet connection available".
                    if (response.getStatusCode() == HttpURLConnection.HTTP_ACCEPTED || response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        listener.onSuccess(response.getBody());
                    } else {
                        listener.onFailure(response.getBody());
                    }
                }
            }
        }
    }

    @Override
    public void onComplete(boolean isSuccess) {
    }

    @Override
    protected String getRequestTag() {
        return null;
    }
}
