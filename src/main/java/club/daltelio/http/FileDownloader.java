/*
 * Downloads one URL to a file synchronously inside the constructor, on the calling thread. It
 * sends the stored cookies and asks for gzip, and on HTTP 200 streams the body into a ".temp" file
 * that is then renamed to the final name. The result is reported through the optional
 * DownloadCallback: onSuccess with the Content-Length, onFailure(code, "") for any other status,
 * or onFailure(-1, message) when an exception is thrown. Both streams are closed in finally on
 * every path.
 */
package club.daltelio.http;

import android.support.annotation.Nullable;

import club.daltelio.baselibrary.log.XlogManager;
import club.daltelio.baselibrary.net.CookieHelper;
import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class FileDownloader {

    public FileDownloader(String urlSpec, String exportDir, String name, final DownloadCallback downloadCallback) {
        InputStream inputStream = null;
        FileOutputStream outPut = null;
        try {
            HttpURLConnection urlConnection =
                    (HttpURLConnection) new URL(urlSpec).openConnection();
            urlConnection.setRequestProperty("Cookie", CookieHelper.getAllCookies());
            // Because gzip is requested, the body must be unwrapped below whenever the server
            // reports that encoding.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.setReadTimeout(30000);
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                if ("gzip".equals(urlConnection.getContentEncoding())) {
                    inputStream = new GZIPInputStream(urlConnection.getInputStream());
                } else {
                    inputStream = urlConnection.getInputStream();
                }
                // getContentLength is -1 when the header is absent, and with gzip it counts the
                // compressed bytes.
                int size = urlConnection.getContentLength();
                File exportFileDir = new File(exportDir);
                if (!exportFileDir.exists() || !exportFileDir.isDirectory()) {
                    exportFileDir.mkdirs();
                }
                // 先写入临时文件，下载完成后再重命名
                File temp = new File(exportDir + name + ".temp");
                outPut = new FileOutputStream(temp);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outPut.write(buffer, 0, len);
                }
                outPut.flush();
                File exportFile = new File(exportDir + name);
                // The final name appears only after the whole body has been written and flushed.
                temp.renameTo(exportFile);
                if (downloadCallback != null) {
                    downloadCallback.onSuccess(size);
                }
            } else {
                if (downloadCallback != null) {
                    downloadCallback.onFailure(responseCode, "");
                }
            }
        } catch (Exception e) {
            // e.getMessage() may be null, and that null is what reaches onFailure.
            XlogManager.INSTANCE.logInfo("filedownLoader", e.getMessage());
            if (downloadCallback != null) {
                downloadCallback.onFailure(-1, e.getMessage());
            }
        } finally {
            IOUtils.closeQuietly(outPut);
            IOUtils.closeQuietly(inputStream);
        }
    }

    public interface DownloadCallback {
        void onSuccess(int totalLen);

        void onFailure(int code, @Nullable String msg);
    }
}
