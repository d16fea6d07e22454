/*
 * Listener entry that, for a task whose for__3() reports true, schedules class_ on the given
 * executor to call the no-argument if__2 callback. The callback field and its lock if__4 are
 * shared with class_.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

final class catch_<TResult> implements import_<TResult> {
    private final Executor do__5;
    final Object if__4 = new Object();
    if__2 for__3;

    public catch_(@NonNull Executor executor, @NonNull if__2 listener) {
        this.do__5 = executor;
        this.for__3 = listener;
    }

    @Override
    public final void do__8(@NonNull case_ task) {
        if (task.for__3()) {
            synchronized (this.if__4) {
                // A null callback means nothing is scheduled; class_ checks again under the same
                // lock when it runs.
                if (this.for__3 == null) {
                    return;
                }
            }
            this.do__5.execute(new class_(this));
        }
    }
}
