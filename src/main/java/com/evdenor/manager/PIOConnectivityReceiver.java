/*
 * Hands each received broadcast intent unchanged to ConnectivityMonitor, which decides what it
 * means; the receiver itself reads only the action, for logging.
 */
package com.evdenor.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the platform's connectivity broadcasts and tells the waiting requests whether the device is
 * online.
 */
public class PIOConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.verbose("PIOCR oR " + intent.getAction());
        ConnectivityMonitor.INSTANCE.notifyConnectivityChange(intent);
    }
}
