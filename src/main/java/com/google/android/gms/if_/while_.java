/*
 * The wrapper for return_.do__10 with a byte_ continuation. On notification it posts a double_ on
 * its executor, and its three callbacks finish for__3, the task that do__10 returned, with a
 * result, an exception or cancellation.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * 成功 失败 取消 回调
 * 包裹了所有的行为
 * 任务完成，执行回调
 */
final class while_<TResult, TContinuationResult> implements if__2, import_<TResult>, int_, new_<TContinuationResult> {

    private final Executor do__5;

    final byte_<TResult, TContinuationResult> if__4;
    private final return_<TContinuationResult> for__3;

    public while_(@NonNull Executor executor, @NonNull byte_<TResult, TContinuationResult> continuation, @NonNull return_<TContinuationResult> source) {
        this.do__5 = executor;
        this.if__4 = continuation;
        this.for__3= source;
    }

    /**
     * 任务完成  当前方法回调   执行  行为
     */
    @Override
    public void do__8(@NonNull case_<TResult> task) {
        //交给执行器执行    Runnable
        do__5.execute(new double_(this, task));
    }

    @Override
    public void do__6(TContinuationResult result) {
        // As in void_, for__3 accepts one outcome: a second do__6 or do__7 fails, and do__5
        // returns false if it is already finished.
        for__3.do__15(result);
    }

    @Override
    public void do__7(@NonNull Exception e) {
        for__3.do__16(e);
    }

    @Override
    public void do__5() {
        for__3.try__3();
    }
}
