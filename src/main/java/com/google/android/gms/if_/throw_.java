/*
 * Posted by super_. While holding super_'s lock, it passes the task's result to the success
 * listener if one is still set.
 */
package com.google.android.gms.if_;

/**
 * 在执行器上回调成功监听器
 */
final class throw_ implements Runnable{
    private final super_ if__4;
    private final case_ do__5;

    throw_(super_ holder,    case_ task) {
        this.if__4 = holder;
        this.do__5 = task;
    }

    @Override
    public void run() {
        synchronized (if__4.if__4) {
            if (if__4.for__3 != null) {
                // super_ posts this only after if__5 reports success, so int__3 returns the value
                // here rather than throwing.
                if__4.for__3.do__6(do__5.int__3());
            }
        }
    }
}
