/*
 * Runs as queued work. It checks that the messaging library is present, initialises the device
 * context, resolves the sender id, and asks Firebase Instance ID for a token in the GCM scope. On
 * success it stores the token, resets the back-off to zero and schedules the server registration.
 * An IOException or IllegalStateException, including the one thrown here for an empty token, leads
 * to scheduleRetry, whose doubled delay is kept in DeviceContextProvider between attempts.
 */
package com.evdenor.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Gets this device's push token for the sender id in the work intent ("sender"; without one, the
 * Firebase project's sender id), stores it as the device token and schedules the registration with
 * the SDK server. When no token can be had, a retry broadcast
 * ("com.evdenor.manager.push.intent.RETRY") is set with an alarm, each time twice as late.
 */
public class PIOGCMRegistrationIntentService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Context context = getApplicationContext();
        if (!PushUtils.isGcmLibraryPresent()) {
            Logger2.error("PIOGCMRIS oHW GCM library missing, not registering");
            return;
        }
        // Initialised before any get or set on the provider below.
        DeviceContextProvider.INSTANCE.init(context);

        String senderId = intent.getStringExtra("sender");
        try {
            // A missing or empty sender extra falls back to the default Firebase app's sender id;
            // FirebaseApp.getInstance throws IllegalStateException when no default app exists, and
            // the catch below turns that into a retry.
            if (TextUtils.isEmpty(senderId)) {
                senderId = FirebaseApp.getInstance().getOptions().getGcmSenderId();
            }
            String token = FirebaseInstanceId.getInstance().getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            if (TextUtils.isEmpty(token)) {
                // An empty token is thrown as an IOException, so it takes the same retry path as a
                // network failure.
                throw new IOException("no token received");
            }
            Logger2.info("PIOGCMRIS oHW device token received for sender " + senderId);
            DeviceContextProvider.INSTANCE.setDeviceToken(token);
            // Resetting on success makes the next failure start again at 3000 ms.
            DeviceContextProvider.INSTANCE.setBackOffTime(0);
            RegistrationManager.INSTANCE.scheduleEvdeNorRegistration();
        } catch (IOException | IllegalStateException e) {
            Logger2.warn("PIOGCMRIS oHW registration failed: " + e.getMessage());
            scheduleRetry(context);
        }
    }

    private void scheduleRetry(Context context) {
        long backoff = DeviceContextProvider.INSTANCE.getBackOffTime();
        // Example: the first failure goes from 0 to 3000 ms, then 6000, 12000 and 24000; no cap is
        // applied here.
        backoff = backoff > 0 ? backoff * 2 : 3000L;
        DeviceContextProvider.INSTANCE.setBackOffTime(backoff);

        Intent retryIntent = new Intent("com.evdenor.manager.push.intent.RETRY");
        // The package restricts delivery to this app, and the category must appear in the
        // receiving filter.
        retryIntent.addCategory(context.getPackageName());
        retryIntent.setPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
        // later retry replaces the pending alarm instead of adding a second one.
        PendingIntent retry = PendingIntent.getBroadcast(context, 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device; the broadcast is sent at
        // the first wake after the delay.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + backoff, retry);
        Logger2.info("PIOGCMRIS sR retrying in " + backoff + " ms");
    }
}
