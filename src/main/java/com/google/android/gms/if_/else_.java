/*
 * Holds two shared executors: do__5 posts each runnable to the main thread's looper, and if__4
 * runs it inline on the calling thread.
 */
package com.google.android.gms.if_;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

public final class else_ {
    public static final Executor do__5 = new do__2();
    static final Executor if__4 = new public_();

    /**
     * This private do__2 is an Executor and is unrelated to the continuation interface of the same
     * name in this package.
     */
    private static final class do__2 implements Executor {
        private final Handler do__5;

        public do__2() {
            this.do__5 = new Handler(Looper.getMainLooper());
        }

        @Override
        public final void execute(@NonNull Runnable runnable) {
            this.do__5.post(runnable);
        }
    }
}
