package com.google.android.gms.ads;

/**
 * Creates {@code int_} instances.
 *
 */
public final class goto_ {
    /**
     * Returns an {@code int_} instance built from the given values.
     *
     * @param width      the first dimension
     * @param height     the second dimension
     * @param sizeString a string name for the size
     */
    public static int_ do__5(int width, int height, String sizeString) {
        // The values are passed through unchecked.
        return new int_(width, height, sizeString);
    }
}
