/*
 * Callback that receives a single result value.
 */
package com.google.android.gms.if_;

public interface new_<TResult> {
    void do__6(TResult tResult);
}
