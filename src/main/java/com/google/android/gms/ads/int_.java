/*
 * Immutable value: the three fields are final and set only by the constructor, and no accessors
 * are declared here.
 */
package com.google.android.gms.ads;

/**
 * An ad size: its width, height and name, as goto_ builds it.
 */
public final class int_ {

    private final int width;
    private final int height;
    private final String sizeString;

    public int_(int width, int height, String sizeString) {
        this.width = width;
        this.height = height;
        this.sizeString = sizeString;
    }
}
