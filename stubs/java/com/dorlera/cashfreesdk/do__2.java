// Stand-in for the Cashfree payment service (the SDK's payment-service singleton, here under the name
// the project's callers use), written from the project's callers. No payment backend is reachable
// here, so Google Pay is reported not ready unless a test's own call says otherwise.
package com.dorlera.cashfreesdk;

import android.content.Context;

public class do__2 {

    /**
     * Answer of the Google Pay readiness check: {@link #do__5()} when ready, {@link #if__4()} when
     * not.
     */
    public interface if__2 {
        void do__5();

        void if__4();
    }

    private static final do__2 INSTANCE = new do__2();

    private boolean googlePayReady = false;

    private do__2() {
    }

    /** The service instance. */
    public static do__2 if__4() {
        return INSTANCE;
    }

    /** Checks whether Google Pay can pay on this device and answers through the listener. */
    public void do__12(Context context, if__2 listener) {
        if (listener == null) {
            return;
        }
        if (googlePayReady) {
            listener.do__5();
        } else {
            listener.if__4();
        }
    }

    /** Sets what the readiness check answers (false until set). */
    public void setGooglePayReady(boolean ready) {
        this.googlePayReady = ready;
    }
}
