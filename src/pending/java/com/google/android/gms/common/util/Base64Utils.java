/*
 * Encodes bytes as Base64 text with android.util.Base64 and passes null through as null.
 */
package com.google.android.gms.common.util;

import android.util.Base64;

public final class Base64Utils {
    public static String encode(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, 0);
    }

    public static String encodeUrlSafe(byte[] bytes) {
        // 10 is URL_SAFE (8) plus NO_WRAP (2), and the 0 above is DEFAULT.
        return bytes == null ? null : Base64.encodeToString(bytes, 10);
    }
}
