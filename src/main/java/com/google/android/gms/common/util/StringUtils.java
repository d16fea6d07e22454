/*
 * Tests whether a string is null or holds only characters that String.trim removes, such as
 * spaces, tabs and newlines.
 */
package com.google.android.gms.common.util;

import android.support.annotation.Nullable;

import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern variablePattern = Pattern.compile("\\$\\{(.*?)\\}");

    public static boolean isEmptyOrWhitespace(@Nullable String value) {
        return value == null || value.trim().isEmpty();
    }
}
