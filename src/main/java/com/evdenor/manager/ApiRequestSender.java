/*
 * Hands an HTTP request, described as a string map, to PIOAPIConnectorService as queued background
 * work, and sends the result to the callback on the main thread through a result receiver.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import java.util.HashMap;
import java.util.Map;

final class ApiRequestSender {

    public void send(final Context context, final Map<String, String> params, final ResponseCallback callback) {

        PushUtils.dumpMap(params);

        final Handler handler = new Handler(Looper.getMainLooper());
        PIOAPIResultReceiver resultReceiver = new PIOAPIResultReceiver(handler);
        resultReceiver.setCallback(callback);

        // A HashMap copy goes into the intent as a Serializable extra, so later changes to the
        // caller's map do not reach the request.
        Map<String, String> requestParams = new HashMap<String, String>(params);
        final Intent intent = new Intent(context, PIOAPIConnectorService.class);
        intent.putExtra("requestParams", (HashMap) requestParams);
        intent.putExtra("resultReceiver", resultReceiver);
        intent.setClassName(context, PIOAPIConnectorService.class.getName());
        // JobIntentService expects the same job id for every piece of work enqueued to one
        // service.
        JobIntentService.enqueueWork(context, PIOAPIConnectorService.class, 3000, intent);
    }

}
