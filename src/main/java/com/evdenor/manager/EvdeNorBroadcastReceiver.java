/*
 * Actions other than the retry are passed to dumpIntent and otherwise ignored. A retry enqueues
 * registration work that carries the project id current at retry time as "sender".
 */
package com.evdenor.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

/**
 * Takes the registration retry broadcast ("com.evdenor.manager.push.intent.RETRY") and asks for the
 * device token again.
 */
public class EvdeNorBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushUtils.dumpIntent(intent);
        if ("com.evdenor.manager.push.intent.RETRY".equals(intent.getAction())) {
            Logger2.info("PIOBR oR retrying registration");
            Intent work = new Intent(context, PIOGCMRegistrationIntentService.class);
            // getProjectId may read the SDK store, so Config2.init must have run in this process
            // before the broadcast arrives.
            work.putExtra("sender", Config2.INSTANCE.getProjectId());
            // Same job id as RegistrationManager uses for this service.
            JobIntentService.enqueueWork(context, PIOGCMRegistrationIntentService.class, 5000, work);
        }
    }
}
