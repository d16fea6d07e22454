/*
 * Collects display options for a FrescoImageView through chained setters, each of which stores one
 * field and returns the builder cast to T so that a subclass keeps its own type through the chain.
 * Nothing is applied to a view until a subclass runs display() with the stored values. Unset
 * fields keep their defaults: resId -1, autoPlay true, every other flag false, cornerRadius 0, and
 * the references null.
 */
package club.daltelio.fresco.builder;

import android.graphics.Point;

import club.daltelio.fresco.view.FrescoImageView;

import com.facebook.imagepipeline.request.Postprocessor;

/**
 * Fresco 图片配置类，用于显示Fresco图片、Fresco gif 图片。下面以显示Fresco图片为例:<br>
 * <p>
 * FrescoImageDisplayer displayer = new FrescoImageDisplayer()<br>
 * .setImageView(image)<br>
 * .setUrl(url)<br>
 * .setResId(0)<br>
 * .setShowPlaceholder(true)<br>
 * .setCornerRadius(20)<br>
 * .setResize(new Point(480, 480));<br>
 * displayer.display();<br>
 * <p/>
 */

public abstract class AbstractImageBuilder<T extends AbstractImageBuilder> {
    protected Point resize;
    protected Postprocessor postProcessor;
    protected FrescoImageView imageView;
    protected String url;
    /**
     * Starts at -1 rather than 0, and is handed on unchanged to the view's load call when setResId
     * is never used.
     */
    protected int resId = -1;
    protected int cornerRadius;
    /**
     * The only flag that defaults to true, so animations auto-play unless setAutoPlay(false) is
     * called.
     */
    protected boolean autoPlay = true;
    protected boolean showPlaceholder;
    protected boolean animated;
    protected boolean tapToRetry;
    protected boolean rounded;

    public T setImageView(FrescoImageView imageView) {
        this.imageView = imageView;
        // Unchecked cast: it holds only when T is the concrete subclass type; a raw subclass gets
        // AbstractImageBuilder back, which still exposes display().
        return (T) this;
    }

    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }

    public T setResId(int resId) {
        this.resId = resId;
        return (T) this;
    }

    public T setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return (T) this;
    }

    public T setShowPlaceholder(boolean showPlaceholder) {
        this.showPlaceholder = showPlaceholder;
        return (T) this;
    }

    public T setAnimated(boolean animated) {
        this.animated = animated;
        return (T) this;
    }

    public T setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return (T) this;
    }

    public T setPostprocessor(Postprocessor postProcessor) {
        this.postProcessor = postProcessor;
        return (T) this;
    }

    public T setTapToRetry(boolean tapToRetry) {
        this.tapToRetry = tapToRetry;
        return (T) this;
    }

    /**
     * Shows the image as a circle.
     */
    public T setRounded(boolean rounded) {
        this.rounded = rounded;
        return (T) this;
    }





    /**
     * 压缩图片到指定大小
     *
     * @param resize 压缩后图片长和宽
     */
    public T setResize(Point resize) {
        // A null resize is allowed and means the displayer skips resizing altogether.
        this.resize = resize;
        return (T) this;
    }

    /**
     * Subclasses read the protected fields here, so every setter must be called before display()
     * to take effect.
     */
    public abstract void display();
}
