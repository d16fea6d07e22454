/*
 * Wires up the common service API: a client key, a builder that creates else_ clients, and the API
 * named Common.API made from both. It also holds a default int_ implementation.
 */
package com.google.android.gms.common.internal.do_;

public final class do__2 {
    public static final com.google.android.gms.common.api.do__2.byte_<else_> do__5 = new com.google.android.gms.common.api.do__2.byte_<>();
    private static final com.google.android.gms.common.api.do__2.do__3<else_, Object> int__3 = new for_();
    /**
     * Static fields initialize in textual order, so int__3 and do__5 must stay above this line to
     * avoid passing nulls.
     */
    public static final com.google.android.gms.common.api.do__2<Object> if__4 = new com.google.android.gms.common.api.do__2<>("Common.API", int__3, do__5);
    public static final int_ for__3 = new new_();
}
