/*
 * Executor that runs each command at once on the calling thread, with no queueing; it backs
 * else_.if__4.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

final class public_ implements Executor {

    @Override
    public final void execute(@NonNull Runnable command) {
        command.run();
    }
}
