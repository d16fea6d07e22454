/*
 * Runnable that calls a catch_ listener's no-argument callback if it is still set, holding
 * catch_'s lock for the whole call.
 */
package com.google.android.gms.if_;

final class class_ implements Runnable {
    private final catch_ do__5;

    class_(catch_ listener) {
        this.do__5 = listener;
    }

    @Override
    public final void run() {
        synchronized (this.do__5.if__4) {
            if (this.do__5.for__3 != null) {
                this.do__5.for__3.do__5();
            }
        }
    }
}
