/*
 * Static string checks used across the app: emptiness and validity tests, regex checks against the
 * replaceable emailRegx and pwdRegx, a digits-and-length phone test, URL encoding and file-name
 * cleaning.
 */
package club.daltelio.baselibrary.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * String checks and encodings shared by the app. The email and password patterns start with
 * built-in defaults and are replaced by the server's config (emailRegx, pwdRegx) once it arrives.
 */
public class StringUtils {

    public static String emailRegx = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

    /**
     * Default password rule: 6 to 20 characters, none of them whitespace.
     */
    public static String pwdRegx = "^\\S{6,20}$";

    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * A usable value: not empty, not blank and not the literal "null".
     */
    public static boolean isValid(String s) {
        // Trimming first means " NULL " is rejected, as well as "null" and blank text.
        return s != null && s.trim().length() > 0 && !"null".equalsIgnoreCase(s.trim());
    }

    public static boolean matches(String regex, CharSequence value) {
        // Pattern.matches compiles the regex on every call and needs the whole value to match, so
        // an updated emailRegx or pwdRegx applies at the next check. A null pattern or value
        // fails.
        return regex != null && value != null && Pattern.matches(regex, value);
    }

    public static boolean isValidEmail(CharSequence email) {
        return matches(emailRegx, email);
    }

    public static boolean isPasswordValid(CharSequence password) {
        return matches(pwdRegx, password);
    }

    /**
     * Only digits, exactly as many as the country's phone numbers have.
     */
    public static boolean isValidPhoneNumber(CharSequence phone, int length) {
        // E.g. with length 10, "9876543210" passes, while "98765 4321" fails on the space.
        return phone != null && phone.length() == length && TextUtils.isDigitsOnly(phone);
    }

    public static boolean isValidPath(String path) {
        return isNotEmpty(path) && new File(path).exists();
    }

    /**
     * URL-encodes the text as UTF-8; null gives "".
     */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            // URLEncoder writes spaces as "+", e.g. "a b&c" becomes "a+b%26c". UTF-8 is a charset
            // every Java runtime supports, so the fallback does not run in practice.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * A file name made from the prefix and the text, with every character that is not a letter,
     * digit, dot, dash or underscore replaced by an underscore.
     */
    public static String encodeName(String prefix, String s) {
        StringBuilder name = new StringBuilder(prefix == null ? "" : prefix);
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                // Character.isLetterOrDigit also keeps non-ASCII letters. E.g. prefix "img_" with
                // "a/b c.png" gives "img_a_b_c.png"; the prefix itself is not cleaned.
                name.append(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' ? c : '_');
            }
        }
        return name.toString();
    }
}
