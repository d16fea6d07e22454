/*
 * Producer side of a task: it owns one return_, forwards result and exception settings to it, and
 * hands the same object out through do__7 as a case_ for consumers.
 */
package com.google.android.gms.if_;

import android.support.annotation.NonNull;

public class char_<TResult> {
    private final return_<TResult> do__5 = new return_<>();

    public void do__5(TResult result) {
        this.do__5.do__15(result);
    }

    public boolean if__4(TResult result) {
        return this.do__5.if__6(result);
    }

    public void do__6(@NonNull Exception exception) {
        this.do__5.do__16(exception);
    }

    public boolean if__5(@NonNull Exception exception) {
        return this.do__5.if__7(exception);
    }

    @NonNull
    public case_<TResult> do__7() {
        return this.do__5;
    }
}
