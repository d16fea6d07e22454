package com.google.android.gms.internal.ads;

/**
 * Marker annotation on the ads classes; it carries no values.
 */
public @interface aq {
}
