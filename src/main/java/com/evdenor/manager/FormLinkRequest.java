/*
 * Fetches the content at a form link with a GET and reports the outcome to one IamCallback.
 * requestFormLink validates the link, then goes through BaseRequest.sendRequest. onResponse sorts
 * the status code into success or failure and hands the body and extraData to the listener, so
 * init2 and setListener must come before a request.
 */
package com.evdenor.manager;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class FormLinkRequest extends BaseRequest {

    private IamCallback listener;
    private String iamMessage;
    private boolean requestInProgress;

    public void setListener(IamCallback listener) {
        this.listener = listener;
    }

    /**
     * Only the payload is passed to the listener, as the body of a new NetworkResponse. On failure
     * that body is null, and with no listener the result is dropped.
     */
    private void notifyListener(boolean isSuccess, String iamHtmlPayload, String errorMessage, String extraData) {
        if (listener != null) {
            NetworkResponse netResponse = new NetworkResponse();
            netResponse.setBody(iamHtmlPayload);
            if (isSuccess) {
                listener.onSuccess(netResponse, extraData);
            } else {
                listener.onFailure(netResponse, extraData);
            }
        }
    }

    /**
     * A null or empty link fails at once through the listener, with no network call.
     */
    public synchronized void requestFormLink(String formLink, String extraData) {
        String errorMessage = "";
        boolean isValid = true;

        if (!TextUtils.isEmpty(formLink)) {
            // make a request to the formLink.
            Map<String, String> reqParams = new HashMap<>();
            reqParams.put("httpRequestUrl", formLink);
            reqParams.put("httpRequestType", "GET");
            // extraData is carried in the request parameters. onResponse reads it back from
            // response.getExtraData() and returns it to the listener.
            reqParams.put("httpRequestExtraData", extraData);

            sendRequest(reqParams);
        } else {
            isValid = false;
            errorMessage = "Form link is invalid";

        }

        if (!isValid) {
            notifyListener(false, null, errorMessage, extraData);
        }
    }

    @Override
    public void onResponse(NetworkResponse response) {
        Logger2.debug("PIOFCRM oR FormLink response ::" + response.getBody());
        if (response != null) {
            requestInProgress = false;

            String extraData = response.getExtraData();
            // Only 200 and 202 count as success. The offline response with status -1, or any other
            // code, reaches onFailure with a null body.
            if ((response.getStatusCode() == HttpURLConnection.HTTP_OK) || (response.getStatusCode() == HttpURLConnection.HTTP_ACCEPTED)) {
                Logger2.debug("PIOIAMReqM oS IAM Received Successfully");

                iamMessage = response.getBody();
                notifyListener(true, iamMessage, null, extraData);
            } else {
                Logger2.verbose("PIOIAMReqM oF " + response.getBody());
                notifyListener(false, null, response.getBody(), extraData);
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
