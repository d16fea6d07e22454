/*
 * A Runnable posted for a float_ failure wrapper; it passes the task's exception to the listener,
 * but only if float_ still holds one.
 */
package com.google.android.gms.if_;

//在执行器上回调失败监听器
final class short_ implements Runnable{
    private final float_ if__4;
    private final case_ do__5;

    short_(float_ holder, case_ task) {
        this.if__4 = holder;
        this.do__5 = task;
    }
    //监听器还在时，把任务的异常交给它
    @Override
    public void run() {
        // The listener field is checked and called while holding float_'s own lock object.
        synchronized(if__4.if__4) {
            if (if__4.for__3 != null) {
                if__4.for__3.do__7(do__5.new__3());
            }
        }
    }
}
