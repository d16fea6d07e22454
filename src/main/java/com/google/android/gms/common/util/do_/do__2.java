/*
 * Adapts an Android Looper to the Executor interface: each submitted Runnable is posted to a try_
 * handler built on that looper and runs later on the looper's thread, never inline.
 */
package com.google.android.gms.common.util.do_;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.internal.base.try_;

import java.util.concurrent.Executor;

public class do__2 implements Executor {

    private final Handler do__5;

    public do__2(Looper looper) {
        this.do__5 = new try_(looper);
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
        do__5.post(runnable);
    }
}
