/*
 * Runs the continuation held by long_ on a finished task and sends the outcome to long_'s for__3
 * task: cancellation becomes cancellation, thrown exceptions become failure, and a returned value
 * becomes success.
 */
package com.google.android.gms.if_;

/**
 * 执行 continuation，把结果、异常或取消状态交给后续任务
 */
final class this_ implements Runnable{

    private final long_ if__4;
    private final case_ do__5;
    this_(long_ holder, case_ task) {
        this.if__4 = holder;
        this.do__5 = task;
    }

    @Override
    public void run() {
        if (do__5.for__3()) {
            //任务已取消，后续任务也取消
            if__4.for__3.try__3();
        } else {
            Object result;
            try {
                result = if__4.if__4.do__5(do__5);
            } catch (try_ e) {
                //取出 try_ 包装的原始异常
                if (e.getCause() instanceof Exception) {
                    if__4.for__3.do__16((Exception)e.getCause());
                } else {
                    if__4.for__3.do__16(e);
                }
                return;
            } catch (Exception e) {
                if__4.for__3.do__16(e);
                return;
            }
            if__4.for__3.do__15(result);
        }
    }
}
