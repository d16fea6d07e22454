/*
 * Per-listener hook that native_.do__6 calls once with the task while draining its queue.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;

interface import_<TResult> {
    void do__8(@NonNull case_<TResult> task);
}
