/*
 * Runnable that applies a task-returning continuation, held by a void_ listener, to a task and
 * then chains that listener onto the returned task. Exceptions thrown by the continuation go to
 * the listener's for__3 through do__16, and a null result is reported through the listener's
 * do__7.
 */
package com.google.android.gms.if_;

final class break_ implements Runnable {
    private final void_ if__4;
    private final case_ do__5;

    break_(void_ listener, case_ task) {
        this.if__4 = listener;
        this.do__5 = task;
    }

    @Override
    public final void run() {
        case_ then;
        try {
            then = (case_) this.if__4.if__4.do__5(this.do__5);
        } catch (try_ e) {
            // A try_ is unwrapped: if its cause is an Exception, such as an IOException, that
            // cause is reported; a cause that is an Error or is absent leaves the try_ itself as
            // the failure.
            if (e.getCause() instanceof Exception) {
                this.if__4.for__3.do__16((Exception) e.getCause());
            } else {
                this.if__4.for__3.do__16(e);
            }
            return;
        } catch (Exception e2) {
            this.if__4.for__3.do__16(e2);
            return;
        }
        if (then == null) {
            this.if__4.do__7(new NullPointerException("Continuation returned null"));
            return;
        }
        // All three registrations use the inline executor else_.if__4, so the listener is called
        // directly with no hop to another thread.
        then.do__12(else_.if__4, this.if__4);
        then.do__11(else_.if__4, this.if__4);
        then.do__7(else_.if__4, this.if__4);
    }
}
