/*
 * Callback for a bitmap load, with onLoadStart when it begins and onBitmapLoaded with the decoded
 * result.
 */
package club.daltelio.fresco.listener;

import android.graphics.Bitmap;

public interface BitmapLoadCallback {
    void onLoadStart();

    void onBitmapLoaded(Bitmap bitmap);
}
