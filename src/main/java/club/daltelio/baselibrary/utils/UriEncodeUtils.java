/*
 * Wraps URLEncoder and URLDecoder with UTF-8, mapping null to "" and falling back to the input
 * text when encoding or decoding fails.
 */
package club.daltelio.baselibrary.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * UTF-8 URL encoding of query values; null gives "".
 */
public class UriEncodeUtils {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Malformed escapes leave the text as it is.
     */
    public static String decode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Decoding undoes encode: "a+b%26c" gives "a b&c". A bad escape such as "%zz" throws
            // IllegalArgumentException, which is caught here.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
