/*
 * Runnable wrapper that sets the running thread's Android priority, a nice value where 0 is the
 * default, and only then runs the delegate, so all of the delegate runs at that priority.
 */
package com.google.android.gms.common.util.do_;

final class int_ implements Runnable {
    private final Runnable do__5;
    private final int if__4;

    public int_(Runnable delegate, int priority) {
        this.do__5 = delegate;
        this.if__4 = priority;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(this.if__4);
        this.do__5.run();
    }
}
