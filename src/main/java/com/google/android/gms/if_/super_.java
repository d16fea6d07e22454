/*
 * Pairs a success listener with its executor. When notified with a finished task, it posts a
 * throw_ only if the task succeeded and the listener is still set.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * 成功监听器的包装  任务成功后在执行器上回调
 */
final class super_<TResult> implements import_<TResult> {
    final Object if__4 = new Object();
    private final Executor do__5;
    new_<? super TResult> for__3;//成功监听器

    /**
     *
     * @param resultListener    成功监听器
     */
    public super_(@NonNull Executor executor, @NonNull new_<? super TResult> resultListener) {
        this.do__5 = executor;
        this.for__3 = resultListener;
    }


    @Override
    public void do__8(@NonNull case_<TResult> task) {
        //如果任务成功，则执行回调
        if (task.if__5()) {
            // The listener is checked under if__4, the same lock throw_ takes before calling the
            // listener. Failed or canceled tasks never reach this check.
            synchronized (if__4) {
                if (for__3 == null) {
                    return;
                }
            }
            //在执行器上执行成功回调
            do__5.execute(new throw_(this, task));
        }
    }
}
