/*
 * A process-wide helper around the Fresco pipeline. newConfig hands out a new display builder for
 * each use. loadBitmap builds an ImageRequest, optionally resized and post-processed, and asks the
 * pipeline for the decoded image. It turns the result into a callback that gets an owned bitmap
 * copy, or gets onLoadStart when the result is null or the load fails.
 */
package club.daltelio.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;

import club.daltelio.fresco.builder.FrescoImageDisplayer;
import club.daltelio.fresco.listener.BitmapLoadCallback;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * Entry point for Fresco image loads: a display builder for FrescoImageViews, and bitmap loads
 * for code that needs the pixels.
 */
public class FrescoUtils {

    /**
     * Created eagerly; the class has no fields, so one shared instance serves every caller.
     */
    private static final FrescoUtils INSTANCE = new FrescoUtils();

    public static FrescoUtils getInstance() {
        return INSTANCE;
    }

    /**
     * A fresh builder: set the view, url and options, then display().
     */
    public FrescoImageDisplayer newConfig() {
        return new FrescoImageDisplayer();
    }

    /**
     * Decodes the url at about width x height. The callback gets a copy of the bitmap that it
     * owns; when the load fails, onLoadStart is called instead.
     */
    public void loadBitmap(Context context, String url, int width, int height,
                           @Nullable Postprocessor postprocessor, final BitmapLoadCallback callback) {
        // A null url is parsed as an empty string instead of being passed to Uri.parse.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url == null ? "" : url));
        // Resize options are set only when both sides are positive; 0 or a negative value leaves
        // the request without them.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        if (postprocessor != null) {
            builder.setPostprocessor(postprocessor);
        }
        ImageRequest request = builder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, context);
        // CallerThreadExecutor runs these callbacks on whatever thread delivers the result, which
        // need not be the main thread, so the callback must move UI work there itself.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (callback == null) {
                    return;
                }
                if (bitmap == null) {
                    callback.onLoadStart();
                } else {
                    // The pipeline's bitmap is only valid during this call, so the callback gets
                    // an immutable copy that only it holds.
                    callback.onBitmapLoaded(bitmap.copy(bitmap.getConfig(), false));
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (callback != null) {
                    callback.onLoadStart();
                }
            }
        }, CallerThreadExecutor.getInstance());
    }
}
