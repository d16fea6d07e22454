/*
 * Continuation that turns a task's result, which may be null, into a new task and may throw any
 * Exception.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface byte_<TResult, TContinuationResult> {
    @NonNull
    case_<TContinuationResult> do__5(@Nullable TResult tResult) throws Exception;
}
