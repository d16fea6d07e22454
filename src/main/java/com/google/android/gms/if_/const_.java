/*
 * Listener entry that, for any task regardless of its state, posts final_ to its executor so the
 * for_ callback receives the task. The callback field and its lock are shared with final_.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

final class const_<TResult> implements import_<TResult> {
    private final Executor do__5;
    final Object if__4 = new Object();
    for_<TResult> for__3;

    public const_(@NonNull Executor executor, @NonNull for_<TResult> listener) {
        this.do__5 = executor;
        this.for__3 = listener;
    }

    @Override
    public final void do__8(@NonNull case_<TResult> task) {
        synchronized (this.if__4) {
            if (this.for__3 == null) {
                return;
            }
        }
        this.do__5.execute(new final_(this, task));
    }
}
