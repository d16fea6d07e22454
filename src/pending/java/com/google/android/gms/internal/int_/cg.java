/*
 * Immutable result built by cj that holds a timeout, an int value and a byte_ source; only the int
 * value is exposed, through do__5.
 */
package com.google.android.gms.internal.int_;

public final class cg implements com.google.firebase.remoteconfig.try_ {
    private final long do__5;
    private final int if__4;
    private final com.google.firebase.remoteconfig.byte_ for__3;

    cg(long timeout, int value, com.google.firebase.remoteconfig.byte_ source) {
        this.do__5 = timeout;
        this.if__4 = value;
        this.for__3 = source;
    }
    
    @Override
    public final int do__5() {
        return if__4;
    }

    
}
