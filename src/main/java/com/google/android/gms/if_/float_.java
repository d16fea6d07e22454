/*
 * Listener entry that calls an int_ exception callback through short_ on the given executor, but
 * only for a task where both if__5() and for__3() are false.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

final class float_<TResult> implements import_<TResult> {
    private final Executor do__5;
    final Object if__4 = new Object();
    int_ for__3;

    public float_(@NonNull Executor executor, @NonNull int_ listener) {
        this.do__5 = executor;
        this.for__3 = listener;
    }

    @Override
    public final void do__8(@NonNull case_<TResult> task) {
        if (!task.if__5() && !task.for__3()) {
            synchronized (this.if__4) {
                // Nothing is scheduled when the callback is null at this point.
                if (this.for__3 == null) {
                    return;
                }
            }
            this.do__5.execute(new short_(this, task));
        }
    }
}
