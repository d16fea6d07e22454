/*
 * Resolves app storage locations: a gallery directory on external storage that is created on
 * demand, and web and ads directories derived from the app's files directory. deletePath removes a
 * file or a whole directory tree. Each method catches exceptions and logs them through
 * XlogManager, and the web and ads getters fall back to fixed app-data paths.
 */
package club.daltelio.system;

import android.content.Context;
import android.os.Environment;

import club.daltelio.baselibrary.log.XlogManager;
import club.daltelio.baselibrary.utils.StringUtils;

import java.io.File;

/**
 * 和存储相关一些工具类：用于存储路径等相关操作
 */
public class StoragePaths {
    /**
     * 相册存储的主目录
     *
     * @param context ct
     * @return 地址
     */
    public static String getClubDirectory(Context context) {
        String dirPath = null;
        try {
            // mkdir creates only the last level, so the external storage root must already exist;
            // dirPath is returned even if creation fails.
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "club_factory";
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("storage_get", e.getMessage());
            e.printStackTrace();
        }
        return dirPath;
    }

    /**
     * web包存放地址获取 在packages/data/data/club.daltelio/web
     */
    public static String getWebDirectory(Context context) {
        String webDirPath = "";
        try {
            // Replaces every "files" substring in the files-dir path, so "/data/user/0/pkg/files"
            // becomes "/data/user/0/pkg/web/". The directory itself is not created here.
            webDirPath = context.getFilesDir().getAbsolutePath().replace("files","web")+File.separator;
        }catch (Exception e) {
            XlogManager.INSTANCE.logInfo("storage_getpath", e.getMessage());
            webDirPath = "/data/data/club.daltelio/web/";
        }
        return webDirPath;
    }

    /**
     * ads 包存放地址，packages/data/data/club.daltelio/splash_ads
     */
    public static String getAdsDirectory(Context context) {
        String adsDirPath = "";
        try {
            // Same derivation as getWebDirectory, with "splash_ads" as the replacement.
            adsDirPath = context.getFilesDir().getAbsolutePath().replace("files","splash_ads")+File.separator;

        }catch (Exception e) {
            XlogManager.INSTANCE.logInfo("storage_getadspath", e.getMessage());
            adsDirPath = "/data/data/club.daltelio/splash_ads/";
        }
        return adsDirPath;
    }

    /**
     * 提供删除文件或文件夹的功能
     *
     * @param path 路径
     */
    public static void deletePath(String path) {
        try {
            // Paths that StringUtils.isValidPath rejects are silently ignored.
            if (StringUtils.isValidPath(path)) {
                File uuidDir = new File(path);
                if (uuidDir.isDirectory()) {
                    // An empty directory is deleted directly; otherwise each child is removed
                    // recursively first, because delete only removes an empty directory.
                    if (uuidDir.listFiles().length == 0) {
                        //路径是一个文件夹并且里面没有子文件
                        uuidDir.delete();
                    } else {
                        File[] files = uuidDir.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            deletePath(files[i].getAbsolutePath());
                        }
                        uuidDir.delete();
                    }
                } else {
                    //路径是一个文件，可删除文件
                    uuidDir.delete();
                }
            }
        } catch (Exception e) {
            XlogManager.INSTANCE.logInfo("storage_delete", e.getMessage());
            e.printStackTrace();
        }
    }
}
