/*
 * Builder for cg: each setter stores one field and returns this for chaining, and do__8 creates
 * the cg. Fields never set stay 0 or null.
 */
package com.google.android.gms.internal.int_;

public final class cj {
    private long do__5;
    private int if__4;
    private com.google.firebase.remoteconfig.byte_ for__3;

    cj() {

    }

    public final cj do__5(long timeout) {
        this.do__5 = timeout;
        return this;
    }

    final cj do__6(int value) {
        this.if__4 = value;
        return this;
    }

    final cj do__7(com.google.firebase.remoteconfig.byte_ source) {
        this.for__3 = source;
        return this;
    }

    public final cg do__8() {
        return new cg(do__5, if__4, for__3);
    }

}
