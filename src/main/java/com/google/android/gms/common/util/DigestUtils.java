/*
 * Looks up a MessageDigest for a named algorithm by calling getInstance up to two times.
 */
package com.google.android.gms.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    private static volatile int cachedValue = -1;

    public static MessageDigest getMessageDigest(String algorithm) {
        for (int i = 0; i < 2; i++) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                if (messageDigest != null) {
                    return messageDigest;
                }
            } catch (NoSuchAlgorithmException e) {
            }
        }
        // Reached only when both attempts throw NoSuchAlgorithmException or yield null, so callers
        // must check for null.
        return null;
    }
}
