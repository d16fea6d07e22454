/*
 * The wrapper for return_.if__4, whose continuation yields another task. When notified, it posts a
 * break_ on its executor. Its callbacks do__6, do__7 and do__5 pass a result, an exception or
 * cancellation into for__3, the task handed back to the caller.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * continuation 返回任务时使用
 * 完成后在执行器上运行 continuation，并把结果、异常和取消交给后续任务
 */
final class void_<TResult, TContinuationResult> implements if__2, import_<TResult>, int_, new_<TContinuationResult> {
    private final Executor do__5;
    final do__2<TResult, case_<TContinuationResult>> if__4;
    final return_<TContinuationResult> for__3;

    public void_(@NonNull Executor executor, @NonNull do__2<TResult, case_<TContinuationResult>> continuation, @NonNull return_<TContinuationResult> source) {
        this.do__5 = executor;
        this.if__4 = continuation;
        this.for__3 = source;
    }

    @Override
    public void do__8(@NonNull case_<TResult> task) {
        // This posts for every outcome of the source task, including failure and cancellation, not
        // only success.
        do__5.execute(new break_(this, task));

    }

    @Override
    public void do__6(TContinuationResult r) {
        // for__3 takes only one outcome: once it is set, a later do__6 or do__7 fails in return_,
        // while do__5 just returns false.
        for__3.do__15(r);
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
