package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

/** A cache to store the loaded {@link Drawable} objects. */

public final class new_ extends LruCache<Object, Drawable> {
    /** Constructs a drawable cache. */
    protected new_() {
        // A maximum size of 0 is passed straight to LruCache; the class adds no sizing of its own.
        super(0);
    }
}
