/*
 * An image view that keeps its load options in fields and rebuilds its whole Fresco setup on each
 * load. Setters only store options. loadUrl, loadAnimatedUrl and loadLocalImage pick the source;
 * then load sets the fallback images, builds the main and low-resolution requests through
 * FrescoRequestFactory, and builds the controller last. The factory reads everything back from
 * this view through FrescoImageConfig, so the fields must be in place before each factory call.
 * Options changed after a load apply only from the next load on.
 */
package club.daltelio.fresco.view;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * A drawee view that loads a url, a local file or a resource with the options set on it before
 * the load (resize, post-processor, corner radius, placeholder, animation autoplay).
 */
public class FrescoImageView extends SimpleDraweeView implements FrescoImageConfig {

    private String thumbnailUrl;
    private String thumbnailPath;
    private String lowThumbnailUrl;
    /**
     * -1 until the first load; any value of 0 or below means there is no fallback resource.
     */
    private int defaultResID = -1;
    private Postprocessor postProcessor;
    private ControllerListener<ImageInfo> controllerListener;
    /**
     * Starts true, and loadAnimatedUrl sets it back to true for that load and every later one.
     */
    private boolean autoPlay = true;
    private boolean tapToRetry;
    private boolean autoRotate;
    /**
     * Set by showPlaceholder and never cleared here, so every later load uses its resource as the
     * placeholder.
     */
    private boolean placeholderShown;
    /**
     * Null means no resize; otherwise load uses the resized variants of the factory requests.
     */
    private Point resize;
    private ImageRequest imageRequest;
    private ImageRequest lowImageRequest;

    public FrescoImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public FrescoImageView(Context context) {
        super(context);
    }

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads the url; an empty url shows the resource instead. The resource is also the failure
     * image, and the placeholder when showPlaceholder was called. A plain file path, such as a
     * picked photo's, is loaded as a local image.
     */
    public void loadUrl(String url, int defaultResID) {
        if (url != null && url.startsWith("/") && !url.startsWith("//")) {
            loadLocalImage(url, defaultResID);
            return;
        }
        this.thumbnailUrl = url;
        // Cleared so that an empty url falls back to the resource instead of showing a file from
        // an earlier local load.
        this.thumbnailPath = null;
        load(defaultResID);
    }

    /**
     * Like loadUrl, with animations (gif, webp) playing as soon as they are shown.
     */
    public void loadAnimatedUrl(String url, int defaultResID) {
        this.autoPlay = true;
        loadUrl(url, defaultResID);
    }

    public void loadLocalImage(String path, int defaultResID) {
        this.thumbnailUrl = null;
        this.thumbnailPath = TextUtils.isEmpty(path) || path.contains("://") ? path : "file://" + path;
        load(defaultResID);
    }

    private void load(int defaultResID) {
        this.defaultResID = defaultResID;
        GenericDraweeHierarchy hierarchy = getHierarchy();
        // With no resource (0 or less), the failure and placeholder images from earlier loads stay
        // as they were.
        if (defaultResID > 0) {
            hierarchy.setFailureImage(defaultResID);
            if (placeholderShown) {
                hierarchy.setPlaceholderImage(defaultResID);
            }
        }
        // A url or path takes precedence over the resource; with neither and no resource the main
        // request is null.
        boolean hasSource = !TextUtils.isEmpty(thumbnailUrl) || !TextUtils.isEmpty(thumbnailPath);
        if (hasSource) {
            imageRequest = resize != null
                    ? FrescoRequestFactory.buildResizedThumbnailRequest(this, resize)
                    : FrescoRequestFactory.buildThumbnailRequest(this);
        } else if (defaultResID > 0) {
            imageRequest = resize != null
                    ? FrescoRequestFactory.buildResizedResourceRequest(this, resize)
                    : FrescoRequestFactory.buildResourceRequest(this);
        } else {
            imageRequest = null;
        }
        // Built on every load and before the controller, because buildDraweeController reads both
        // requests back through the getters.
        lowImageRequest = FrescoRequestFactory.buildLowThumbnailRequest(this);
        setController(FrescoRequestFactory.buildDraweeController(this));
    }

    public void setAnim(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCornerRadius(int radius) {
        // A radius of 0 or less is ignored. Existing rounding params are reused, so a circle set
        // earlier is kept, and they are set back on the hierarchy to apply the change.
        if (radius > 0) {
            RoundingParams params = getHierarchy().getRoundingParams();
            if (params == null) {
                params = new RoundingParams();
            }
            params.setCornersRadius(radius);
            getHierarchy().setRoundingParams(params);
        }
    }

    public void setRoundingParmas(RoundingParams params) {
        getHierarchy().setRoundingParams(params);
    }

    /**
     * Shows the image as a circle.
     */
    public void setCircle(boolean circle) {
        // Reuses any existing params, so a corner radius set before is kept.
        RoundingParams params = getHierarchy().getRoundingParams();
        if (params == null) {
            params = new RoundingParams();
        }
        params.setRoundAsCircle(circle);
        getHierarchy().setRoundingParams(params);
    }

    public void setFadeTime(int millis) {
        // Acts on the hierarchy at once, unlike the stored options that wait for the next load.
        getHierarchy().setFadeDuration(millis);
    }

    /**
     * The next load shows its resource while the image loads.
     */
    public void showPlaceholder() {
        placeholderShown = true;
    }

    public void setPostProcessor(Postprocessor postProcessor) {
        this.postProcessor = postProcessor;
    }

    public void setResize(Point resize) {
        this.resize = resize;
    }

    public void setTapToRetryEnabled(boolean tapToRetry) {
        this.tapToRetry = tapToRetry;
    }

    public void setAutoRotateEnabled(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public void setLowThumbnailUrl(String lowThumbnailUrl) {
        this.lowThumbnailUrl = lowThumbnailUrl;
    }

    public void setControllerListener(ControllerListener<ImageInfo> controllerListener) {
        this.controllerListener = controllerListener;
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public String getLowThumbnailUrl() {
        return lowThumbnailUrl;
    }

    @Override
    public int getDefaultResID() {
        return defaultResID;
    }

    @Override
    public Postprocessor getPostProcessor() {
        return postProcessor;
    }

    @Override
    public boolean getAutoRotateEnabled() {
        return autoRotate;
    }

    @Override
    public boolean getAutoPlay() {
        return autoPlay;
    }

    @Override
    public boolean getTapToRetryEnabled() {
        return tapToRetry;
    }

    @Override
    public ControllerListener<ImageInfo> getControllerListener() {
        return controllerListener;
    }

    @Override
    public DraweeController getDraweeController() {
        // The controller set by the latest load, or the base view's own controller before any
        // load.
        return getController();
    }

    @Override
    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    @Override
    public ImageRequest getLowImageRequest() {
        return lowImageRequest;
    }
}
