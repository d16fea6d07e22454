/*
 * Continuation that computes a value from a whole task and may throw.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;

public interface do__2<TResult, TContinuationResult> {
    TContinuationResult do__5(@NonNull case_<TResult> task) throws Exception;
}
