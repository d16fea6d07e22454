/*
 * Static file helpers that pick a timestamped output file, hash a file to lowercase hex, create or
 * recursively delete files, and write or read a string cache file in a fixed app-data cache
 * directory. Failures are logged through XlogManager and end as null results or silent no-ops
 * rather than thrown exceptions. getFileSignature and bytesToHex share the HEX_DIGITS table to
 * encode digests.
 */
package club.daltelio.system;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import club.daltelio.baselibrary.log.XlogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    public enum HashType {
        MD5, SHA1, SHA256
    }

    /**
     * Indexed by a 4-bit nibble value from 0 to 15.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 根据当前时间获取文件
     *
     * @param storepath 路径
     * @param extType   后缀
     */
    public static File getTimestampFile(final Context context, final String storepath, String extType) {
        // The name has one-second resolution, so two calls within the same second give the same
        // file name.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String state = Environment.getExternalStorageState();
        File file = null;
        // storepath is joined by string concatenation, so it needs a leading separator to land
        // inside the storage root.
        File dir = new File(Environment.getExternalStorageDirectory() + storepath);
        // The directory is created only when external storage is mounted; otherwise the file goes
        // into the app cache directory and storepath is ignored.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Only the File object is built; the file itself is not created here.
            file = new File(dir, name + "." + extType);
        } else {
            dir = context.getCacheDir();
            file = new File(dir, name + "." + extType);
        }
        return file;
    }

    /**
     * 根据文件和哈希类型获取签名
     */
    public static String getFileSignature(File file, HashType hashType) {
        String hashTypeStr = "";
        // Maps the enum to the algorithm names MessageDigest expects; a null hashType throws
        // NullPointerException at this switch.
        switch (hashType) {
            case MD5:
                hashTypeStr = "MD5";
                break;
            case SHA1:
                hashTypeStr = "SHA-1";
                break;
            case SHA256:
                hashTypeStr = "SHA-256";
                break;
        }

        if (TextUtils.isEmpty(hashTypeStr)) {
            return null;
        }

        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance(hashTypeStr);
        } catch (NoSuchAlgorithmException e) {
            XlogManager.INSTANCE.logInfo("file_fileSignature", e.getMessage());
            e.printStackTrace();
            return null;
        }

        InputStream in;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            XlogManager.INSTANCE.logInfo("file_fileSignature", e.getMessage());
            e.printStackTrace();
            return null;
        }

        byte buffer[] = new byte[8192];
        int read;
        try {
            // Reads in 8 KiB chunks until read returns -1 at end of stream.
            while ((read = in.read(buffer)) > 0) {
                digester.update(buffer, 0, read);
            }
            byte[] digest = digester.digest();
            // Gives two hex characters per digest byte: 32 for MD5, 40 for SHA-1 and 64 for
            // SHA-256.
            return bytesToHex(digest);
        } catch (IOException e) {
            XlogManager.INSTANCE.logInfo("file_fileSignature", e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs after both a successful hash and an IOException, so the stream is closed on
            // both paths.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after an IOException during reading.
        return null;
    }

    /**
     * 文件不存在时创建
     */
    public static void createFileIfAbsent(File file) {
        if (file.exists()) {
            return;
        }
        // Missing parent directories are created before the file itself.
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            XlogManager.INSTANCE.logInfo("file_createNewFile", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 文件递归删除
     */
    public static void deleteRecursively(File file) {
        // Children are deleted first because File.delete does not remove a non-empty directory;
        // listFiles can return null, which is skipped.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteRecursively(f);
                }
            }
        }
        file.delete();
    }

    /**
     * 保存到Cache文件
     *
     * @param content       内容
     * @param cacheFileName 缓存文件名
     */
    public static void saveToCacheFile(String content, String cacheFileName) {
        try {
            // Same fixed directory that readCacheFile reads. The content is encoded with the
            // platform default charset and replaces any earlier content.
            File dir = new File("/data/data/club.daltelio/cache");
            if (!dir.exists()) dir.mkdirs();
            File file = new File(dir, cacheFileName);
            if (!file.exists()) file.createNewFile();
            FileOutputStream fos;
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fos.close();
        } catch (IOException e) {
            XlogManager.INSTANCE.logInfo("file_saveToCacheFile", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 读取Cache文件
     *
     * @param cacheFileName 缓存文件名
     * @return 内容
     */
    public static String readCacheFile(String cacheFileName) {
        File file = null;
        File dir = new File("/data/data/club.daltelio/cache");
        if (!dir.exists()) return null;
        file = new File(dir, cacheFileName);
        if (!file.exists()) return null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // Decodes with the platform default charset, the same one saveToCacheFile uses to
            // encode.
            return new String(buffer);
        } catch (Throwable e) {
            XlogManager.INSTANCE.logInfo("file_readCacheFile", e.getMessage());
            return null;
        }
    }

    private static String bytesToHex(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Splits each byte into its high and low nibble. Masking with 0x0f removes sign
            // extension, so byte -1 (0xff) gives 'f' followed by 'f'.
            hex.append(HEX_DIGITS[(b >> 4) & 0x0f]);
            hex.append(HEX_DIGITS[b & 0x0f]);
        }
        return hex.toString();
    }
}
