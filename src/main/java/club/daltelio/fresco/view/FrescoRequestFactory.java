/*
 * Stateless static helpers that turn a FrescoImageConfig into Fresco pipeline objects. The request
 * builders pick a source, either the config's default resource id or a thumbnail URL or path, and
 * the resized variants also attach ResizeOptions. The postprocessor and auto-rotate setting come
 * from the config each time. buildDraweeController then puts together whatever image request,
 * low-res request, listener and old controller the config currently holds.
 */
package club.daltelio.fresco.view;

import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoRequestFactory {

    /**
     * A new controller is built on every call, and the config getters are read at that moment, so
     * it must be filled in first.
     */
    public static DraweeController buildDraweeController(FrescoImageConfig config) {
        // The old controller is passed in for reuse by the view.
        return Fresco.newDraweeControllerBuilder()
                .setImageRequest(config.getImageRequest())
                .setAutoPlayAnimations(config.getAutoPlay())
                .setTapToRetryEnabled(config.getTapToRetryEnabled())
                .setLowResImageRequest(config.getLowImageRequest())
                .setControllerListener(config.getControllerListener())
                .setOldController(config.getDraweeController())
                .build();
    }

    public static ImageRequest buildResourceRequest(FrescoImageConfig config) {
        // Loads from the config's default resource id, not from any URL.
        return ImageRequestBuilder.newBuilderWithResourceId(config.getDefaultResID())
                .setPostprocessor(config.getPostProcessor())
                .setAutoRotateEnabled(config.getAutoRotateEnabled())
                .setLocalThumbnailPreviewsEnabled(true)
                .build();
    }

    /**
     * resize must be non-null, since reading resize.x throws NullPointerException otherwise; its x
     * and y become the target width and height.
     */
    public static ImageRequest buildResizedResourceRequest(FrescoImageConfig config, Point resize) {
        return ImageRequestBuilder.newBuilderWithResourceId(config.getDefaultResID())
                .setPostprocessor(config.getPostProcessor())
                .setAutoRotateEnabled(config.getAutoRotateEnabled())
                .setLocalThumbnailPreviewsEnabled(true)
                .setResizeOptions(new ResizeOptions(resize.x, resize.y))
                .build();
    }

    public static ImageRequest buildThumbnailRequest(FrescoImageConfig config) {
        // The thumbnail URL wins whenever it is non-empty. For example, with thumbnailUrl "" or
        // null, thumbnailPath is parsed instead.
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(TextUtils.isEmpty(config.getThumbnailUrl()) ? config.getThumbnailPath() : config.getThumbnailUrl()))
                .setPostprocessor(config.getPostProcessor())
                .setAutoRotateEnabled(config.getAutoRotateEnabled())
                .setLocalThumbnailPreviewsEnabled(true)
                .build();
    }

    /**
     * Same source choice as buildThumbnailRequest plus ResizeOptions, so resize must be non-null
     * here too.
     */
    public static ImageRequest buildResizedThumbnailRequest(FrescoImageConfig config, Point resize) {
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(TextUtils.isEmpty(config.getThumbnailUrl()) ? config.getThumbnailPath() : config.getThumbnailUrl()))
                .setPostprocessor(config.getPostProcessor())
                .setAutoRotateEnabled(config.getAutoRotateEnabled())
                .setResizeOptions(new ResizeOptions(resize.x, resize.y))
                .setLocalThumbnailPreviewsEnabled(true)
                .build();
    }

    public static ImageRequest buildLowThumbnailRequest(FrescoImageConfig config) {
        // Returns null when there is no low-res URL, leaving it to the caller to handle the
        // missing request.
        if (TextUtils.isEmpty(config.getLowThumbnailUrl())) {
            return null;
        } else {
            // Unlike the other builders, no postprocessor or auto-rotate setting is applied to
            // this low-res request.
            return ImageRequest.fromUri(Uri.parse(config.getLowThumbnailUrl()));
        }
    }


}
