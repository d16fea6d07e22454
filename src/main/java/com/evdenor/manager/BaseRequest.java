/*
 * Shared base for HTTP request classes. init2 stores the context and registers the instance as a
 * connectivity listener. sendRequest then either hands the parameters to ApiRequestSender, which
 * reports back through this instance's callbacks, or reports an offline failure straight to
 * onResponse.
 */
package com.evdenor.manager;

import android.content.Context;

import java.util.Map;

abstract class BaseRequest implements ResponseCallback, BooleanCallback {
    protected Context context;

    abstract protected String getRequestTag();

    /**
     * Must run before sendRequest, because the sender needs the stored context. It also subscribes
     * this instance to connectivity changes, which is why the class implements BooleanCallback.
     */
    public void init2(Context context) {
        this.context = context;

        //listen for connectivity change
        ConnectivityMonitor.INSTANCE.init(context);
        ConnectivityMonitor.INSTANCE.registerConnectivityChangeListener(this);
    }

    /**
     * The offline check comes before the parameter checks, so offline calls always reach
     * onResponse, even with null params. When online, a null map or a missing type or URL key is
     * only logged, and no callback fires.
     */
    void sendRequest(Map<String, String> requestParams) {
        if (ConnectivityMonitor.INSTANCE.hasInternetConnection()) {
            if (requestParams == null) {
                Logger2.warn("PIOReqM request params unavailable");
                return;
            }
            //for HTTP request
            if (!requestParams.containsKey("httpRequestType")) {
                Logger2.warn("PIOReqM request type unavailable");
                return;
            } else if (!requestParams.containsKey("httpRequestUrl")) {
                Logger2.warn("PIOReqM request url unavailable");
                return;
            }

            Logger2.info("PIOReqM s Request now in progress");
            ApiRequestSender requestSender = new ApiRequestSender();
            requestSender.send(context, requestParams, this);
        } else {
            //prepare callback
            NetworkResponse netResponse = new NetworkResponse();
            netResponse.setBody("No internet connection available");
            netResponse.setStatusCode(-1);
            onResponse(netResponse);
        }
    }
}
