/*
 * Posts crash report bodies to the URL configured for crash reports and passes each response on to
 * the registered callbacks. It is a lazily created singleton, and init2 must run before
 * addCallback, because the callback list is only created there. sendCrashReport builds a request
 * map for the inherited sendRequest, and onResponse then reports to every callback.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CrashReportRequester extends BaseRequest {

    private static CrashReportRequester instance;
    private List<RequestCallback> callbacks;

    private CrashReportRequester() {
    }

    /**
     * Created on the first call and returned unchanged afterwards.
     */
    public static CrashReportRequester getInstance() {
        if (null == instance)
            instance = new CrashReportRequester();

        return instance;
    }

    @Override
    public void init2(Context context) {
        super.init2(context);

        if (null == callbacks) {
            callbacks = new ArrayList<RequestCallback>();
        }
    }

    /**
     * Before init2 the list is null, so the callback is dropped with a warning. A callback already
     * present, judged by equals, is not added again.
     */
    void addCallback(RequestCallback callback) {
        if (null == callbacks) {
            Logger2.warn("PIOCRReqM rCL call init first");
            return;
        }

        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    void sendCrashReport(String requestBody) {
        String requestUrl = getRequestTag();
        Logger2.debug("PIOCRReqM sCL Request Url: " + requestUrl);

        // When no crash report URL is configured, nothing is sent and no callback is told.
        if (!TextUtils.isEmpty(requestUrl)) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("httpRequestUrl", requestUrl);
            param.put("httpRequestContentType", "application/json");
            param.put("httpRequestType", "POST");
            param.put("payload", requestBody);

            sendRequest(param);
        }
    }

    @Override
    protected String getRequestTag() {
        return Config2.INSTANCE.getURLForRequestType(RequestType.TYPE_CRASH_REPORT);
    }

    @Override
    public void onResponse(NetworkResponse response) {
        if (null != response && null != callbacks) {
            for (RequestCallback callback : callbacks) {
                // Only 200 and 202 count as success. For example, a 204 or a 500 reaches
                // onFailure, with the same body passed either way.
                if (response.getStatusCode() != 200 && response.getStatusCode() != 202) {
                    Logger2.warn("PIOCRReqM oF " + response.getBody());
                    callback.onFailure(response.getBody());
                } else {
                    Logger2.debug("PIOCRReqM oS " + response.getBody());
                    callback.onSuccess(response.getBody());
                }
            }
        }
    }

    @Override
    public void onComplete(boolean status) {
    }
}
