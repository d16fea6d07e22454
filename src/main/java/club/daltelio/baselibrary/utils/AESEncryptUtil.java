package club.daltelio.baselibrary.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 encryption of texts sent to the server (device info, bridge and RN "encrypt"),
 * Base64 without line breaks. The key and IV below are this build's own; the server decrypts with
 * the same pair.
 */
public class AESEncryptUtil {

    private static final byte[] KEY = "dt-app-aes-key01".getBytes(StandardCharsets.UTF_8);

    private static final byte[] IV = "dt-app-aes-iv-01".getBytes(StandardCharsets.UTF_8);

    /**
     * Null gives ""; a cipher failure gives "".
     */
    public static String encrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
