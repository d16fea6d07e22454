/*
 * Queue of listener entries that do__6 drains, calling each one once with the given task and
 * removing it. The flag for__3 marks a drain in progress, so only one caller drains at a time.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Queue;

final class native_<TResult> {
    private boolean for__3;
    private Queue<import_<TResult>> if__4;
    private final Object do__5 = new Object();

    public final void do__5(@NonNull import_<TResult> listener) {
        synchronized (this.do__5) {
            // The queue is created lazily; until a listener is added, do__6 returns at once.
            if (this.if__4 == null) {
                this.if__4 = new ArrayDeque<>();
            }
            this.if__4.add(listener);
        }
    }

    public final void do__6(@NonNull case_<TResult> task) {
        import_<TResult> listener;
        synchronized (this.do__5) {
            // If another call is already draining, this call returns and the running loop picks up
            // any entry added meanwhile.
            if (this.if__4 != null && !this.for__3) {
                this.for__3 = true;
            } else {
                return;
            }
        }
        while (true) {
            synchronized (this.do__5) {
                listener = this.if__4.poll();
                if (listener == null) {
                    this.for__3 = false;
                    return;
                }
            }
            // Called outside the lock so a listener may add entries or call do__6 again without
            // blocking; such a re-entry returns at once and this loop handles the new entries.
            listener.do__8(task);
        }
    }
}
