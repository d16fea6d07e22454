/*
 * Runnable that feeds a task's int__3() value to a task-returning continuation held by a while_
 * and then chains the while_ onto the returned task. Failures are reported through while_.do__7,
 * and a CancellationException through while_.do__5.
 */
package com.google.android.gms.if_;

import java.util.concurrent.CancellationException;

final class double_ implements Runnable {
    private final while_ if__4;
    private final case_ do__5;

    double_(while_ listener, case_ task) {
        this.if__4 = listener;
        this.do__5 = task;
    }

    @Override
    public final void run() {
        case_ then;
        try {
            then = this.if__4.if__4.do__5(this.do__5.int__3());
        } catch (try_ e) {
            // A try_ with an Exception cause reports that cause; otherwise the try_ itself is
            // reported.
            if (e.getCause() instanceof Exception) {
                this.if__4.do__7((Exception) e.getCause());
            } else {
                this.if__4.do__7(e);
            }
            return;
        } catch (CancellationException e2) {
            this.if__4.do__5();
            return;
        } catch (Exception e3) {
            this.if__4.do__7(e3);
            return;
        }
        if (then == null) {
            this.if__4.do__7(new NullPointerException("Continuation returned null"));
            return;
        }
        then.do__12(else_.if__4, this.if__4);
        then.do__11(else_.if__4, this.if__4);
        then.do__7(else_.if__4, this.if__4);
    }
}
