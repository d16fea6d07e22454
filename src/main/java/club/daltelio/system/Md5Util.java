/*
 * Computes MD5 for a stream, a string or a file, each as 32 lowercase hex characters. md5Stream
 * and md5File read in 1 KiB chunks and share bytesToHex, while md5String repeats the same
 * byte-to-hex steps inline. Caught errors end as a null result.
 */
package club.daltelio.system;

import club.daltelio.baselibrary.log.XlogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * The stream is not closed here; the caller keeps ownership of it.
     */
    public static String md5Stream(InputStream input) {
        if (input == null) {
            return null;
        }

        MessageDigest msgDigest = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            msgDigest = MessageDigest.getInstance("MD5");
            while ((len = input.read(buffer, 0, 1024)) != -1) {
                msgDigest.update(buffer, 0, len);
            }

            return bytesToHex(msgDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String bytesToHex(byte[] bytes) {

        StringBuilder md5value = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {

            int digital;
            for (int i = 0; i < bytes.length; i++) {
                digital = bytes[i];
                // Adding 256 maps a signed byte into 0 to 255, so -1 becomes 255 and prints as
                // "ff".
                if (digital < 0) {
                    digital += 256;
                }
                // Values below 16 get a leading zero so each byte yields exactly two characters;
                // 10 gives "0a".
                if (digital < 16) {
                    md5value.append(0);
                }
                md5value.append(Integer.toHexString(digital));
            }
            return md5value.toString();
        } else {
            return null;
        }
    }

    public static String md5String(String origin) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            md.update(origin.getBytes());
            byte[] by = md.digest();
            StringBuffer md5value = new StringBuffer("");
            int digital;
            for (int i = 0; i < by.length; i++) {
                digital = by[i];
                if (digital < 0) {
                    digital += 256;
                }
                if (digital < 16) {
                    md5value.append("0");
                }
                md5value.append(Integer.toHexString(digital));
            }
            resultString = md5value.toString();

        } catch (NoSuchAlgorithmException e) {
            XlogManager.INSTANCE.logInfo("md_get", e.getMessage());

        }
        return resultString;
    }

    public static String md5File(File file) {
        // A missing path or a directory returns null without opening anything.
        if (!(file.exists() && file.isFile())) {
            return null;
        }

        MessageDigest msgDigest = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            msgDigest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                msgDigest.update(buffer, 0, len);
            }

            in.close();
            return bytesToHex(msgDigest.digest());
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("md_get", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
