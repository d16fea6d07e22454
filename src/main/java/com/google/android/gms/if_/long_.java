/*
 * Listener entry that, for every task it is given and regardless of state, posts this_ to its
 * executor. The continuation if__4 and the output task for__3 are package-visible fields.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

final class long_<TResult, TContinuationResult> implements import_<TResult> {
    final do__2<TResult, TContinuationResult> if__4;
    private final Executor do__5;
    final return_<TContinuationResult> for__3;

    public long_(@NonNull Executor executor, @NonNull do__2<TResult, TContinuationResult> continuation, @NonNull return_<TContinuationResult> task) {
        this.do__5 = executor;
        this.if__4 = continuation;
        this.for__3 = task;
    }

    @Override
    public final void do__8(@NonNull case_<TResult> task) {
        this.do__5.execute(new this_(this, task));
    }
}
