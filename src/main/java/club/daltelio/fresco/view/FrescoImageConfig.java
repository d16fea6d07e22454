/*
 * A read-only set of load settings that FrescoImageView exposes, so that FrescoRequestFactory can
 * build requests and a controller from the view itself.
 */
package club.daltelio.fresco.view;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * What FrescoRequestFactory reads from a view to build its image requests and controller.
 */
public interface FrescoImageConfig {

    String getThumbnailUrl();

    String getThumbnailPath();

    String getLowThumbnailUrl();

    int getDefaultResID();

    Postprocessor getPostProcessor();

    boolean getAutoRotateEnabled();

    boolean getAutoPlay();

    boolean getTapToRetryEnabled();

    ControllerListener<ImageInfo> getControllerListener();

    DraweeController getDraweeController();

    /**
     * In FrescoImageView these return the requests built by the latest load, and null before any
     * load.
     */
    ImageRequest getImageRequest();

    ImageRequest getLowImageRequest();
}
