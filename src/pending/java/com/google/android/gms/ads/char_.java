/*
 * Copies three boolean flags from a zzmu at construction and returns each from its own getter; the
 * copies do not follow later changes to the source.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.aq;
import com.google.android.gms.internal.ads.zzmu;

/**
 * Read-only copy of the three flags of a {@link zzmu}.
 */
@aq
public final class char_ {
    private final boolean do__5;
    private final boolean if__4;
    private final boolean for__3;

    /**
     * A null videoOptions throws NullPointerException at the first field read.
     */
    public char_(zzmu videoOptions) {
        do__5 = videoOptions.do__5;
        if__4 = videoOptions.if__4;
        for__3 = videoOptions.for__3;
    }

    public final boolean do__5() {
        return do__5;
    }

    public final boolean for__3() {
        return for__3;
    }

    public final boolean if__4() {
        return if__4;
    }
}
