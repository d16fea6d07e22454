/*
 * Builds and sends register or unregister POST requests through the inherited BaseRequest
 * machinery, as a lazily created singleton. sendRegistrationRequest picks the URL, adds the HTTP
 * keys, keeps a copy of the parameters and sends. onResponse clears that copy and reports success
 * or failure to the listener. onComplete resends the copy only if it is still non-empty, so a
 * response that arrives first stops the resend.
 */
package com.evdenor.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class RegistrationRequestManager extends BaseRequest {

    private static RegistrationRequestManager instance;
    private RequestCallback listener;
    private Map<String, String> requestParams;
    private Object baseClass = BaseRequest.class;

    private RegistrationRequestManager() {
        requestParams = new HashMap<>();
    }

    public static RegistrationRequestManager getInstance() {

        if (instance == null)
            instance = new RegistrationRequestManager();

        return instance;
    }

    @Override
    public void init2(Context context) {
        super.init2(context);
    }

    public void setListener(RequestCallback listener) {
        this.listener = listener;
    }

    @Override
    protected String getRequestTag() {
        Logger2.debug("PIORegReqM gRU Wrong variant called");
        return null;
    }

    /**
     * Any "registration_type" other than "registration", compared ignoring case, maps to the
     * unregister URL; the map must contain that key, since its value is dereferenced directly.
     */
    private String resolveUrl(Map<String, String> params) {

        String url;
        if ((params.get("registration_type")).equalsIgnoreCase("registration"))
            url = Config2.INSTANCE.getURLForRequestType(RequestType.TYPE_REGISTER);
        else
            url = Config2.INSTANCE.getURLForRequestType(RequestType.TYPE_UNREGISTER);
        return url;
    }

    void sendRegistrationRequest(Map<String, String> params) {

        if (params == null) {
            Logger2.warn("PIORegReqM sR request params unavailable");
            return;
        }

        String requestUrl = resolveUrl(params);

        // These keys are added to the caller's own map, and the copy below is taken afterwards so
        // it carries them too.
        params.put("httpRequestUrl", requestUrl);
        params.put("httpRequestType", "POST");
        params.put("httpRequestContentType", "application/x-www-form-urlencoded");

        if (requestParams != null)
            requestParams.clear();

        // Keep a copy so the request can be resent on completion
        requestParams = new HashMap<>(params);

        sendRequest(params);
    }

    @Override
    public void onResponse(NetworkResponse response) {
        if (response != null) {
            requestParams.clear();

            // Only 200 and 202 count as success; any other status, such as 400, goes to onFailure
            // with the body.
            if (response.getStatusCode() == 202 || response.getStatusCode() == 200) {
                Logger2.debug("PIORegReqM oS " + response.getBody());
                notifyListener(true, response.getBody());
            } else {
                Logger2.error("PIORegReqM oF " + response.getBody());
                notifyListener(false, response.getBody());
            }
        }
    }

    private void notifyListener(boolean success, String message) {
        // With no listener set, results are only logged.
        if (listener != null) {
            if (success)
                listener.onSuccess(message);
            else
                listener.onFailure(message);

        }
    }

    @Override
    public void onComplete(boolean success) {
        if (requestParams != null && !requestParams.isEmpty())
            sendRequest(requestParams);

    }

}
