/*
 * Escapes a string for use inside a JSON string literal. escapePattern finds each backslash,
 * double quote, slash, backspace, form feed, newline, carriage return and tab, and each is
 * replaced with its backslash form. Null, empty and escape-free input come back as the same
 * object.
 */
package com.google.android.gms.common.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JsonUtils {
    private static final Pattern backslashPattern = Pattern.compile("\\\\.");
    private static final Pattern escapePattern = Pattern.compile("[\\\\\"/\b\f\n\r\t]");

    public static String escapeString(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        // The buffer is created on the first match, so input that needs no escape is never copied.
        StringBuffer stringBuffer = null;
        Matcher matcher = escapePattern.matcher(input);
        while (matcher.find()) {
            if (stringBuffer == null) {
                stringBuffer = new StringBuffer();
            }
            // Numeric cases are char codes: 8 backspace, 9 tab, 10 newline, 12 form feed, 13
            // carriage return.
            switch (matcher.group().charAt(0)) {
                case 8:
                    // appendReplacement reads a doubled backslash as one literal backslash, so
                    // each output backslash takes four in the source; this line emits backslash
                    // followed by b.
                    matcher.appendReplacement(stringBuffer, "\\\\b");
                    continue;
                case 9:
                    matcher.appendReplacement(stringBuffer, "\\\\t");
                    continue;
                case 10:
                    matcher.appendReplacement(stringBuffer, "\\\\n");
                    continue;
                case 12:
                    matcher.appendReplacement(stringBuffer, "\\\\f");
                    continue;
                case 13:
                    matcher.appendReplacement(stringBuffer, "\\\\r");
                    continue;
                case '\"':
                    matcher.appendReplacement(stringBuffer, "\\\\\\\"");
                    continue;
                case '/':
                    matcher.appendReplacement(stringBuffer, "\\\\/");
                    continue;
                case '\\':
                    matcher.appendReplacement(stringBuffer, "\\\\\\\\");
                    continue;
                default:
                    break;
            }
        }
        if (stringBuffer == null) {
            return input;
        }
        // appendTail copies the text after the last match; without it the end of the input would
        // be lost.
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }
}
