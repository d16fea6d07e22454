/*
 * Callback that receives the task itself; const_ and final_ deliver it.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;

public interface for_<TResult> {
    void do__5(@NonNull case_<TResult> task);
}
