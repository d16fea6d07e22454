/*
 * Prepares images for sharing. Depending on the ShareContent type it downloads remote images or
 * decodes local image strings, saves each one to the gallery, reports progress, and hands the full
 * bitmap list to a ShareImageListener. Type 1 goes through loadBitmap, which wraps FrescoUtils and
 * re-posts its callbacks through TaskRunner; type 2 decodes synchronously; any other type
 * completes at once with an empty list. Completion is detected when the number of collected
 * bitmaps equals the number of URLs, and it is delivered after a one-second delay.
 * findSavedImagePath reuses buildImageFileName to find a saved file.
 */
package club.daltelio.system;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import club.daltelio.R;
import club.daltelio.baselibrary.utils.ScreenUtils;
import club.daltelio.baselibrary.utils.StringUtils;
import club.daltelio.baselibrary.utils.TaskRunner;
import club.daltelio.fresco.FrescoUtils;
import club.daltelio.fresco.listener.BitmapLoadCallback;
import club.daltelio.ui.share.model.ShareContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShareImageHelper {

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads see a
     * fully built instance.
     */
    private static volatile ShareImageHelper instance;

    private ShareImageHelper() {

    }

    /**
     * The lock is taken only while the instance is still null, which normally happens only on the
     * first calls.
     */
    public static ShareImageHelper getInstance() {
        if(null == instance) {
            synchronized (ShareImageHelper.class) {
                if(null == instance) {
                    instance = new ShareImageHelper();
                }
            }
        }
        return instance;
    }

    public void handleShare(final Activity activity, final ShareContent shareContent, final ShareImageListener listener) {
        List<String> images_url = shareContent.getImages_url();
        int type = shareContent.getType();

        if(type == 1) {
            //动态更新
            downloadImages(activity, images_url, listener);
        } else if(type == 2) {
            //静态更新
            saveLocalImages(activity, images_url, listener);
        } else {
            // For unknown types no onProgress call is made, and onComplete receives an empty list
            // at once.
            List<Bitmap> bitmaps = new ArrayList<>();
            if (null != listener) {
                listener.onComplete(bitmaps);
            }
        }
    }

    /**
     * Starts one load per URL and returns at once. Results arrive asynchronously, so the bitmaps
     * list follows the order in which loads finish, not the order of urls.
     */
    public void downloadImages(final Activity activity, final List<String> urls, final ShareImageListener listener) {

        final List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            final String imageUrl = urls.get(i);
            loadBitmap(activity, imageUrl, new BitmapLoadListener() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    // Saving to the gallery is moved onto a background thread through TaskRunner.
                    TaskRunner.postBackground(() -> handleLoadedBitmap(imageUrl, activity, bitmap, bitmaps, listener, urls));
                }

                private void handleLoadedBitmap(String imageUrl, Activity activity, Bitmap bitmap,
                                                List<Bitmap> bitmaps, ShareImageListener listener, List<String> urls) {
                    // Uses the type 1 naming, so findSavedImagePath called with type 1 and the
                    // same URL rebuilds this name.
                    String imageName = buildImageFileName(1, imageUrl);
                    ImageUtils.INSTANCE.saveBitmapToGallery(activity, bitmap, imageName);
                    bitmaps.add(bitmap);
                    if (null != listener) {
                        listener.onProgress(urls.size(), bitmaps.size());
                    }
                    // Each load adds exactly one bitmap, whether it succeeds or fails, so reaching
                    // urls.size() marks the last load; with three URLs, completion follows the
                    // third callback.
                    if (bitmaps.size() == urls.size()) {
                        TaskRunner.runNowOrPostDelayed(() -> notifyImagesLoaded(listener, bitmaps), 1000L, TimeUnit.MILLISECONDS);
                    }
                }

                private void notifyImagesLoaded(ShareImageListener listener, List<Bitmap> bitmaps) {
                    if (listener != null) {
                        listener.onComplete(bitmaps);
                    }
                }

                @Override
                public void onFailure() {
                    // A failed load is replaced by the bundled placeholder icon so the count still
                    // reaches urls.size(); the placeholder is not saved to the gallery.
                    Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.new_icon);
                    bitmaps.add(bitmap);
                    if (null != listener) {
                        listener.onProgress(urls.size(), bitmaps.size());
                    }
                    if (bitmaps.size() == urls.size()) {
                        TaskRunner.runNowOrPostDelayed(() -> notifyImagesLoaded(listener, bitmaps), 1000L, TimeUnit.MILLISECONDS);
                    }
                }
            });
        }
    }

    /**
     * Runs synchronously on the caller's thread, decoding, naming with the type 2 scheme and
     * saving each entry in list order.
     */
    public void saveLocalImages(final Activity activity, final List<String> urls, final ShareImageListener listener) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            Bitmap bitmap = ImageUtils.INSTANCE.decodeBitmapFromImagesString(activity, url);
            String imageName = buildImageFileName(2, url);
            bitmaps.add(bitmap);
            ImageUtils.INSTANCE.saveBitmapToGallery(activity, bitmap, imageName);
            if (null != listener) {
                listener.onProgress(urls.size(), bitmaps.size());
            }
            // True only on the last iteration, so onComplete is scheduled once.
            if (bitmaps.size() == urls.size()) {
                TaskRunner.runNowOrPostDelayed(() -> notifyImagesLoaded(listener, bitmaps), 1000L, TimeUnit.MILLISECONDS);

            }
        }
    }

    /**
     * Used by saveLocalImages; the anonymous listener in downloadImages has its own copy.
     */
    private static void notifyImagesLoaded(ShareImageListener listener, List<Bitmap> bitmaps) {
        if (listener != null) {
            listener.onComplete(bitmaps);
        }
    }

    /**
     * Rebuilds the file name for the given type and URL and returns its absolute path only if that
     * file exists under getClubDirectory. Returns null when the file is absent or the directory
     * path is empty.
     */
    public String findSavedImagePath(Activity activity, int type, String url) {
        String imageName = buildImageFileName(type, url);
        String dirPath = StoragePaths.getClubDirectory(activity);
        if(StringUtils.isEmpty(dirPath)) {
            return null;
        }
        String path = dirPath +"/"+imageName;
        File file = new File(path);
        String resultPath = null;
        if(file.exists()) {
            resultPath = file.getAbsolutePath();
        }
        return resultPath;
    }

    private String buildImageFileName(int type, String url) {
        String fileName = "";
        String fileExt = "";
        // Type 1 keeps a jpg or png extension taken from the URL's last three characters and
        // strips only those characters before encoding. For example "x/a.png" gives ext "png" and
        // encodes "x/a.", so the dot stays in the encoded part; any other ending gets "jpg".
        if(type == 1) {
            String ext = "";
            try {
                if(url.endsWith(".jpg") || url.endsWith(".png")) {
                    ext = url.substring(url.length() - 3);
                    url = url.substring(0, url.length() - 3);
                } else {
                    ext = "jpg";
                }
            } catch (Exception e) {
                e.printStackTrace();
                ext = "jpg";
            }
            fileName = StringUtils.encodeName("", url);
            fileExt = ext;
        } else if(type == 2) {
            // Type 2 names the file by the MD5 hex of the URL and always uses jpg.
            fileName = Md5Util.md5String(url);
            fileExt = "jpg";
        } else {
            //默认jpg
            fileName = StringUtils.encodeName("", url);
            fileExt = "jpg";
        }
        return fileName + "." + fileExt;
    }

    /**
     * 加载图片的内容
     */
    public void loadBitmap(Context context, String url, final BitmapLoadListener loadListener) {
        // Asks Fresco to decode at the full screen size.
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        FrescoUtils.getInstance()
                .loadBitmap(context, url, width, height, null, new BitmapLoadCallback() {
                    @Override
                    public void onLoadStart() {
                        TaskRunner.post(() -> notifyLoadFailed(loadListener));
                    }

                    private void notifyLoadFailed(BitmapLoadListener loadListener) {
                        if (loadListener != null) {
                            loadListener.onFailure();
                        }
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        // The result is re-posted through TaskRunner before it reaches
                        // loadListener.
                        TaskRunner.post(() -> notifyBitmapLoaded(loadListener, bitmap));
                    }

                    private void notifyBitmapLoaded(BitmapLoadListener loadListener, Bitmap bitmap) {
                        if (loadListener != null) {
                            loadListener.onSuccess(bitmap);
                        }
                    }

                });
    }

    public interface ShareImageListener {
        /**
         * total is the number of URLs and find is the number of bitmaps collected so far.
         */
        void onProgress(int total, int find);
        void onComplete(List<Bitmap> bitmaps);
    }

    public interface BitmapLoadListener {
        void onSuccess(Bitmap bitmap);
        void onFailure();
    }
}
