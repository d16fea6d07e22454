/*
 * Runnable that hands a task to a const_ listener's for_ callback if it is still set, holding
 * const_'s lock during the call.
 */
package com.google.android.gms.if_;

final class final_ implements Runnable {
    private final const_ if__4;
    private final case_ do__5;

    final_(const_ listener, case_ task) {
        this.if__4 = listener;
        this.do__5 = task;
    }

    @Override
    public final void run() {
        synchronized (this.if__4.if__4) {
            if (this.if__4.for__3 != null) {
                this.if__4.for__3.do__5(this.do__5);
            }
        }
    }
}
