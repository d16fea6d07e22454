package com.google.android.gms.if_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * The task: an operation whose result, exception or cancellation arrives later, with listeners and
 * continuations that run when it completes. return_ is its implementation.
 */
public abstract class case_<TResult> {

    /** Whether the task has completed (with a result, an exception or cancelled). */
    public abstract boolean do__14();

    /** Whether the task was cancelled. */
    public abstract boolean for__3();

    /** Whether the task completed with a result. */
    public abstract boolean if__5();

    /** The result; a failure is thrown wrapped in try_. */
    public abstract TResult int__3();

    /** The result; a failure of the given type is thrown as it is. */
    public abstract <X extends Throwable> TResult do__13(@NonNull Class<X> aClass) throws X;

    /** The exception the task failed with, or null. */
    @Nullable
    public abstract Exception new__3();

    /** Adds a success listener run on the executor. */
    @NonNull
    public abstract case_<TResult> do__12(@NonNull Executor executor, @NonNull new_<? super TResult> resultListener);

    /** Adds a failure listener run on the executor. */
    @NonNull
    public abstract case_<TResult> do__11(@NonNull Executor executor, @NonNull int_ failureListener);

    /** Adds a completion listener run on the main thread. */
    @NonNull
    public abstract case_<TResult> do__5(@NonNull for_<TResult> completeListener);

    /** Adds a completion listener run on the executor. */
    @NonNull
    public abstract case_<TResult> do__6(@NonNull Executor executor, @NonNull for_<TResult> completeListener);

    /** Adds a cancellation listener run on the executor. */
    @NonNull
    public abstract case_<TResult> do__7(@NonNull Executor executor, @NonNull if__2 canceledListener);

    /** Continues with a continuation whose return value is the new task's result. */
    @NonNull
    public abstract <TContinuationResult> case_<TContinuationResult> do__8(@NonNull Executor executor, @NonNull do__2<TResult, TContinuationResult> continuation);

    /** Continues, on success only, with a task made from the result, on the main thread. */
    @NonNull
    public abstract <TContinuationResult> case_<TContinuationResult> do__9(@NonNull byte_<TResult, TContinuationResult> successContinuation);

    /** Continues with a continuation that returns the next task. */
    @NonNull
    public abstract <TContinuationResult> case_<TContinuationResult> if__4(@NonNull Executor executor, @NonNull do__2<TResult, case_<TContinuationResult>> continuation);

    /** Continues, on success only, with a task made from the result, on the executor. */
    @NonNull
    public abstract <TContinuationResult> case_<TContinuationResult> do__10(Executor executor, byte_<TResult, TContinuationResult> successContinuation);
}
