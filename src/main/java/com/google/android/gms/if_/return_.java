/*
 * Holds the one-time outcome of an asynchronous operation (a result, an exception or cancellation)
 * behind the do__5 lock, and notifies queued listeners when that outcome is set. The setters
 * do__15, if__6, do__16, if__7 and try__3 mark the task complete inside the lock, then pass the
 * task to the if__4 queue outside it. Each registration method wraps its callback with an
 * executor, adds the wrapper to the queue, then calls else__3, so a listener added after
 * completion is still dispatched. The continuation methods return a fresh return_ that their
 * wrapper completes from the continuation, which lets tasks be chained. The readers int__3 and
 * do__13 require a completed task and throw on cancellation.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * 任务实现类
 * 保存完成状态、结果和异常，完成后通知队列中的监听器
 */
final class return_<TResult> extends case_<TResult>{


    //是否取消
    private volatile boolean int__3;

    //锁
    private final Object do__5 = new Object();
    //是否完成
    private boolean for__3;
    //结果
    private TResult new__3;
    //异常
    private Exception try__3;
    /**
     * Registration methods fill this queue; every completion setter and every late registration
     * hands it this task.
     */
    private final native_<TResult> if__4 = new  native_<>();//队列

    /*
      是否完成  在锁内判断
     */
    @Override
    public final boolean do__14() {
        synchronized (do__5) {
            return this.for__3;
        }
    }

    //是否取消
    @Override
    public final boolean for__3() {
        // This is read without the lock; int__3 is volatile, so the value try__3 writes inside the
        // lock is visible here, and it only changes from false to true.
        return this.int__3;
    }

    /*
       是否成功  在锁内判断
     */
    @Override
    public final boolean if__5() {
        synchronized(this.do__5) {
            // All three conditions must hold: completed, not canceled, no exception. A canceled
            // task has for__3 true but reports false here, which keeps success listeners from
            // firing on it.
            return this.for__3 && !this.int__3 && this.try__3 == null;
        }
    }

    /*
       拿到结果  失败时抛出 try_
    */
    @Override
    public final TResult int__3() {
        synchronized(this.do__5) {
            // The order matters: an unfinished task fails with "not yet complete" instead of
            // returning a null result, and cancellation throws CancellationException before any
            // stored exception is looked at.
            this.byte__3();
            this.char__3();
            if (this.try__3 != null) {
                // The stored exception becomes the cause of an unchecked try_; for example, a
                // stored IOException reaches the caller as try_ with cause IOException.
                throw new try_(this.try__3);
            } else {
                return this.new__3;
            }
        }
    }

    /*
       拿到结果  异常属于给定类型时直接抛出
   */
    @Override
    public final <X extends Throwable> TResult do__13(@NonNull Class<X> aClass) throws X{
        synchronized(this.do__5) {
            this. byte__3();
            this.char__3();
            // isInstance is false for null, so a successful task falls through to the return. With
            // aClass IOException, a stored FileNotFoundException is rethrown unchanged, while a
            // stored IllegalStateException is wrapped in try_.
            if (aClass.isInstance(this.try__3)) {
                throw aClass.cast(this.try__3);
            } else if (this.try__3 != null) {
                throw new try_(this.try__3);
            } else {
                return this.new__3;
            }
        }
    }

    /*
                获取到异常
    */
    @Override
    @Nullable
    public final Exception new__3() {
        synchronized(this.do__5) {
            return this.try__3;
        }
    }
    /**
     * 监听器加入队列
     * 任务完成后，按不同的状态回调
     */

    @Override
    @NonNull
    public final case_<TResult> do__12(@NonNull Executor executor, @NonNull new_<? super TResult> resultListener){
        //做一个成功的完成监听器 加入队列
        this.if__4.do__5(new super_<>(executor,resultListener));
        //已完成则立即 drain
        this.else__3();
        return this;
    }
    @Override
    @NonNull
    public final case_<TResult> do__11(@NonNull Executor executor, @NonNull int_ failureListener) {
        this.if__4.do__5(new float_<>(executor, failureListener));
        this.else__3();
        return this;
    }

    @Override
    @NonNull
    public final case_<TResult> do__5(@NonNull for_<TResult> completeListener) {
        // With no executor given, else_.do__5 is passed to the executor overload.
        return this.do__6(else_.do__5, completeListener);
    }

    @Override
    @NonNull
    public final case_<TResult> do__6(@NonNull Executor executor, @NonNull for_<TResult> completeListener) {
        this.if__4.do__5(new const_<>(executor, completeListener));
        this.else__3();
        return this;
    }

    /*
    加入队列
    */
    @Override
    @NonNull
    public final case_<TResult> do__7(@NonNull Executor executor, @NonNull if__2 canceledListener) {
        this.if__4.do__5(new catch_<>(executor, canceledListener));
        this.else__3();
        return this;
    }

    @Override
    @NonNull
    public final <TContinuationResult> case_<TContinuationResult> do__8(@NonNull Executor executor, @NonNull do__2<TResult, TContinuationResult> continuation) {
        //创建了接收结果的 newTask
        return_<TContinuationResult> newTask = new return_<>();
        //通过队列存储监听器，等待任务完成
        if__4.do__5(new long_<>(executor, continuation, newTask));
        //执行监听
        else__3();
        // Only the long_ wrapper, through this_, completes newTask, so the caller sees the
        // continuation's value or exception; if this task is canceled, newTask is canceled too.
        return newTask;
    }

    @Override
    @NonNull
    public final <TContinuationResult> case_<TContinuationResult> do__9(@NonNull byte_<TResult, TContinuationResult> successContinuation) {
        return this.do__10(else_.do__5, successContinuation);
    }
    @Override
    @NonNull
    public final <TContinuationResult> case_<TContinuationResult> if__4(@NonNull Executor executor, @NonNull do__2<TResult, case_<TContinuationResult>> continuation) {
        // newTask is finished by void_'s callbacks: do__6 sets a result, do__7 sets an exception
        // and do__5 cancels it.
        return_ newTask = new return_<>();
        if__4.do__5(new void_<>(executor, continuation, newTask));
        else__3();
        return newTask;
    }


    @Override
    @NonNull
    public final <TContinuationResult> case_<TContinuationResult> do__10(Executor executor, byte_<TResult, TContinuationResult> successContinuation) {
        // After double_ runs on the executor, while_ finishes newTask through its do__6, do__7 and
        // do__5 callbacks.
        return_ newTask = new  return_<>();
        if__4.do__5(new while_<>(executor, successContinuation, newTask));
        else__3();
        return newTask;
     }

    //设置结果
    public final void do__15(TResult r) {
        synchronized(do__5) {
            // Setting an outcome twice fails with "Task is already complete"; if__6 is the variant
            // that ignores a second attempt.
            case__3();//必须没有完成
            for__3 = true;//标记完成
            new__3 = r;//保存结果
        }
        // Dispatch happens outside the lock, so listener code that reads this task or registers
        // more listeners does not run while do__5 is held.
        if__4.do__6(this);
    }

    public final boolean if__6(TResult result) {
        synchronized(do__5) {
            // This never throws on a second attempt: it returns false and keeps the first outcome,
            // so calling it after do__16 returns false and the exception stays.
            if (for__3) {
                return false;
            } else {
                for__3 = true;
                new__3 = result;
            }
        }
        if__4.do__6(this);
        return true;
    }

    public final void do__16(@NonNull Exception e) {
        // A null exception is rejected because try__3 == null is what if__5 treats as success.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(e, "Exception must not be null");
        synchronized(do__5) {
            case__3();
            for__3 = true;
            try__3 = e;
        }
        if__4.do__6(this);
    }

    public final boolean if__7(@NonNull Exception e) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(e, "Exception must not be null");
        synchronized(do__5) {
            if (for__3) {
                return false;
            } else {
                for__3 = true;
                try__3 = e;
            }
        }
        if__4.do__6(this);
        return true;
    }

    //尝试取消
    public final boolean try__3() {
        synchronized(do__5) {
            if (for__3) {
                return false;
            } else {
                for__3 = true;
                // Cancellation also counts as completion, so later setters fail or return false,
                // and readers get past byte__3 to the CancellationException in char__3.
                int__3 = true;
            }
        }
        if__4.do__6(this);
        return true;
    }


    private final void byte__3() {
        // This reads for__3 without locking; its callers invoke it while already holding do__5.
        com.google.android.gms.common.internal.Preconditions.checkState(for__3, "Task is not yet complete");
    }

    private final void case__3() {
        com.google.android.gms.common.internal.Preconditions.checkState(!for__3, "Task is already complete");
    }

    private final void char__3() {
        if (int__3) {
            throw new CancellationException("Task is already canceled.");
        }
    }
    //已完成则通知队列中的监听器
    private final void else__3() {
        synchronized(do__5) {
            // If the task is not finished, nothing is dispatched here; the setter that finishes it
            // later hands the queue this task.
            if (!this.for__3) {
                return;
            }
        }

        this.if__4.do__6(this);
    }
}
