/*
 * Writes a string-to-string map into a StringBuilder as one flat JSON object, quoting keys and
 * non-null values and writing null for null values.
 */
package com.google.android.gms.common.util;

import java.util.HashMap;

public class JsonBuilder {
    public static void appendMapAsJson(StringBuilder sb, HashMap<String, String> jsonPairs) {
        // obj serves as a first-pair flag: it is non-null until the first pair is written, so
        // commas appear only between pairs.
        Object obj = 1;
        sb.append("{");
        for (String str : jsonPairs.keySet()) {
            String str2 = (String) jsonPairs.get(str);
            if (obj == null) {
                sb.append(",");
            } else {
                obj = null;
            }
            sb.append("\"").append(str).append("\":");
            if (str2 == null) {
                sb.append("null");
            } else {
                sb.append("\"").append(str2).append("\"");
            }
        }
        // An empty map yields {}, and pairs appear in HashMap iteration order.
        sb.append("}");
    }
}
