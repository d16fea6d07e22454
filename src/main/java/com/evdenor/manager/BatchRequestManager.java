/*
 * Sends stored event batches to the batch endpoint, one request at a time, as a JSON POST built
 * from each batch's events. A tracked event calls scheduleSend, which posts sendBatch to the main
 * looper; sendBatch takes the current batch and either deletes it when past the retry limit or
 * syncs it through sendRequest. onResponse then deletes the batch on success or saves it with a
 * higher retry count, and onComplete with true calls sendBatch again for the next one. The
 * requestInProgress and postScheduled flags are shared by these paths, so a send arriving while a
 * request is in flight is deferred.
 */
package com.evdenor.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BatchRequestManager extends BaseRequest implements EventManager.EventListener {

    private static BatchRequestManager instance;
    /**
     * The batch of the request in flight; onResponse deletes or updates this one, so it has to be
     * set before sendRequest runs.
     */
    private PIOBatch currentBatch;
    /**
     * True from the moment sendBatch picks a batch until onResponse or an early exit clears it.
     */
    private boolean requestInProgress;
    /**
     * Keeps scheduleSend from posting a second send task while one is already pending.
     */
    private boolean postScheduled;
    /**
     * Send tasks synchronize on this class object, so any code locking on
     * BatchRequestManager.class shares the same lock.
     */
    private Object lock = BatchRequestManager.class;

    private BatchRequestManager() {
    }

    public static BatchRequestManager getInstance() {
        if (instance == null) {
            instance = new BatchRequestManager();
        }
        return instance;
    }

    @Override
    public void init2(Context context) {
        // Has to run before any send, since it sets up the device and user data that buildPayload
        // reads and registers this object for tracked events.
        super.init2(context);
        DeviceContextProvider.INSTANCE.init(context);
        UserIdentityManager.INSTANCE.init(context);
        EventManager.INSTANCE.registerEventListener(this);
    }

    @Override
    protected String getRequestTag() {
        return Config2.INSTANCE.getURLForRequestType(RequestType.TYPE_BATCH);
    }

    void sendBatch() {
        Logger2.verbose("PIOBatReqM sB");

        // Without a connection nothing is sent and the batch stays stored for a later attempt.
        if (!ConnectivityMonitor.INSTANCE.hasInternetConnection()) {
            requestInProgress = false;
            return;
        }
        // With nothing to sync both flags are reset, so the next tracked event can schedule a send
        // again.
        if (!EventManager.INSTANCE.isEventAvailableForSync()) {
            requestInProgress = false;
            postScheduled = false;
            return;

        }
        Logger2.verbose("PIOBatReqM sB Events available for sync");
        // A send that arrives while a request is in flight is deferred through scheduleSend
        // instead of starting a second request.
        if (!requestInProgress) {
            Logger2.debug("PIOBatReqM sB Request now in progress");
            requestInProgress = true;
            PIOBatch batch = EventManager.INSTANCE.getCurrentBatch();
            if (batch != null) {
                // The check is strictly greater, so with a limit of 3 a batch is still sent at
                // retry counts 0 to 3 and deleted at 4.
                if (batch.getRetryCount() > Config2.INSTANCE.maxBatchSyncTryCount()) {
                    requestInProgress = false;
                    postScheduled = false;
                    deleteFailedBatch(batch);
                } else {
                    Logger2.verbose("PIOBatReqM sB Sync Batch");
                    syncBatch(batch);
                }
            }
        } else {
            scheduleSend();
        }
    }

    private void scheduleSend() {
        if (!postScheduled) {
            postScheduled = true;
            Handler handler = new Handler(Looper.getMainLooper());
            // The 1 ms delay puts sendBatch on the main thread's queue instead of running it
            // inline on the caller's thread.
            handler.postDelayed(createSendTask(), 1L);
        }
    }

    private Runnable createSendTask() {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    sendBatch();
                }
            }
        };
    }

    private void deleteBatchSilently(PIOBatch pioBatch) {
        boolean success = EventManager.INSTANCE.deleteBatch(pioBatch);
        if (success) {
            Logger2.verbose("PIOBatReqM cBSS Batch successfully deleted");
        } else {
            Logger2.verbose("PIOBatReqM cBSS Unable to delete batch");
        }
    }

    private void deleteFailedBatch(PIOBatch pioBatch) {
        boolean success = EventManager.INSTANCE.deleteBatch(pioBatch);
        if (success) {
            Logger2.verbose("PIOBatReqM cBSF Batch successfully deleted: " + pioBatch.getBatchId());
        } else {
            Logger2.verbose("PIOBatReqM cBSF Unable to delete batch: " + pioBatch.getBatchId());
        }
    }

    private void syncBatch(PIOBatch pioBatch) {
        // currentBatch is set first because onResponse later works on this field and not on the
        // argument.
        this.currentBatch = pioBatch;
        currentBatch.setSendTimestamp((int) System.currentTimeMillis());
        if (currentBatch != null) {
            List<PIOEvent> events = currentBatch.getEvents();
            // Events are loaded from storage when the batch object carries none.
            if (events == null || events.isEmpty()) {
                currentBatch.setEvents(EventManager.INSTANCE.getBatchEvents(currentBatch));
            }
            if (currentBatch.getEvents() == null || currentBatch.getEvents().isEmpty()) {
                Logger2.verbose("PIOBatReqM syB No events to fetch so deleting from local storage");
                deleteBatchSilently(currentBatch);
            }
            String url = getRequestTag();
            Logger2.debug("PIOBatReqM syB Request Url: " + url);
            // Without a URL configured for batch requests the batch cannot be sent, so it is
            // deleted and both flags are cleared.
            if (url == null) {
                requestInProgress = false;
                postScheduled = false;
                deleteBatchSilently(currentBatch);
            } else {
                String payload = getBatchRequestPayload(currentBatch);

                // These entries describe a POST of a JSON body with a JSON reply, passed on to
                // sendRequest.
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("httpRequestUrl", url);
                paramsMap.put("payload", payload);
                paramsMap.put("httpRequestContentType", "application/json");
                paramsMap.put("httpRequestHeaderAccept", "application/json");
                paramsMap.put("httpRequestType", "POST");

                sendRequest(paramsMap);
                return;
            }
        }
    }

    /**
     * Returns null when the batch has no event list.
     */
    private String getBatchRequestPayload(PIOBatch pioBatch) {
        Logger2.verbose("PIOBatReqM gBSRP");
        List<PIOEvent> events = pioBatch.getEvents();
        Logger2.verbose("PIOBatReqM gBSRP events: " + events);
        if (events != null) {
            return buildPayload(events);
        }
        return null;
    }

    /**
     * Generates the payload that needs to be sent to the Push IO server.
     *
     * @param events - list of event to be added in the payload
     * @return - return the payload as String
     */

    private String buildPayload(List<PIOEvent> events) {
        // Produces {"global":{"sent_at","client_id"},"events":[...]}, where every event gets the
        // currently registered user id and not one stored with the event.
        try {
            JSONObject rootObject = new JSONObject();

            JSONObject global = new JSONObject();
            global.put("sent_at", PushUtils.getCurrentDateString("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
            global.put("client_id", DeviceContextProvider.INSTANCE.getUUID());

            JSONArray eventsArray = new JSONArray();
            for (PIOEvent event : events) {
                JSONObject eventObject = new JSONObject();
                eventObject.put("type", event.getEventName());
                eventObject.put("id", event.getEventId());
                eventObject.put("user_id",
                        UserIdentityManager.INSTANCE.getRegisteredUserId());
                eventObject.put("timestamp", event.getTimestamp());
                eventObject.put("session_id", event.getSessionId());

                String extra = event.getExtras();
                Logger2.verbose("PIOBatReqM cJFE extra: " + extra);
                if (!TextUtils.isEmpty(extra)) {
                    // Extras are parsed with PushUtils.parseQueryString into an attributes object;
                    // an empty extra leaves the attributes key out.
                    eventObject.put("attributes", new JSONObject(PushUtils.parseQueryString(extra)));
                }
                eventsArray.put(eventObject);
            }
            rootObject.put("global", global);
            rootObject.put("events", eventsArray);
            Logger2.verbose("PIOBatReqM cJFE " + rootObject.toString());
            return rootObject.toString();
        } catch (JSONException e) {
            // A JSON failure makes the payload null.
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public void onEventTracked(PIOEvent pioEvent) {
        Logger2.verbose("PIOBatReqM oET " + pioEvent);
        // Every tracked event asks for a send; scheduleSend ignores the call while a send is
        // already pending.
        scheduleSend();
    }

    @Override
    public void onResponse(NetworkResponse response) {
        // Both flags are cleared first, so the next send can start whatever the status code is.
        requestInProgress = false;
        postScheduled = false;
        Logger2.debug("PIOBatReqM oARR" + response.getBody());
        // Only 200 and 202 count as success. A failed batch is kept with one more try counted, so
        // a later send retries it until sendBatch finds it past the retry limit.
        if (response.getStatusCode() == 202 || response.getStatusCode() == 200) {
            deleteBatchSilently(currentBatch);
        } else {
            currentBatch.setRetryCount(currentBatch.getRetryCount() + 1);
            EventManager.INSTANCE.updateBatch(currentBatch);
        }
    }

    @Override
    public void onComplete(boolean isStarted) {
        // With true, the next stored batch is tried right away, so batches are sent one after
        // another.
        if (isStarted) {
            sendBatch();
        }
    }
}
