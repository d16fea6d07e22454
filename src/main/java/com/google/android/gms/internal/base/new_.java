package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

/** A cache to store the loaded {@link Drawable} objects. */

public final class new_ extends LruCache<Object, Drawable> {
    /** Constructs a drawable cache. */
    protected new_() {
        // Holds up to 10 drawables; LruCache counts each entry as 1.
        super(10);
    }
}
