/*
 * Builds a hash code step by step: it starts at 1, and each added value multiplies the running
 * total by 31 and then adds that value's own hash.
 */
package com.google.android.gms.auth.api.signin.internal;

public class do__2 {
    private static int do__5 = 31;
    private int if__4;

    public do__2() {
        this.if__4 = 1;
    }

    public do__2 do__5(Object obj) {
        // Example: new do__2().do__5(null).do__6(true) gives 1*31+0 = 31, then 31*31+1 = 962;
        // overflow wraps silently under int arithmetic.
        this.if__4 = ((obj == null ? 0 : obj.hashCode()) + (this.if__4 * do__5));
        return this;
    }

    public final do__2 do__6(boolean z) {
        this.if__4 = ((z ? 1 : 0) + (this.if__4 * do__5));
        return this;
    }

    public int do__7() {
        return this.if__4;
    }
}
