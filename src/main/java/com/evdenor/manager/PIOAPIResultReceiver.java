/*
 * Built with a Handler, so onReceiveResult runs on that handler's thread. setCallback must come
 * before the result arrives, or the result is logged and dropped. The NetworkResponse is rebuilt
 * from the Bundle keys that PIOAPIConnectorService writes.
 */
package com.evdenor.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries the result of one request from PIOAPIConnectorService back to the request's callback,
 * on the handler's thread. The result code is the HTTP status (-1 when no response was had).
 */
class PIOAPIResultReceiver extends ResultReceiver {

    private ResponseCallback mCallback;

    PIOAPIResultReceiver(Handler handler) {
        super(handler);
    }

    void setCallback(ResponseCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mCallback == null) {
            Logger2.warn("PIOAPIRR oRR no callback for result " + resultCode);
            return;
        }
        NetworkResponse response = new NetworkResponse();
        response.setStatusCode(resultCode);
        // A null bundle leaves body, description and extra data unset, so only the status is
        // filled.
        if (resultData != null) {
            response.setBody(resultData.getString("response"));
            response.setDescription(resultData.getString("description"));
            response.setExtraData(resultData.getString("extraData"));
        }
        mCallback.onResponse(response);
    }
}
