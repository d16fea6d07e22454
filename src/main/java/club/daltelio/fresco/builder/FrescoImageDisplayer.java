/*
 * Implements display() by pushing the builder's fields onto the target FrescoImageView, first the
 * options and then one load call chosen by the animated flag. It extends the raw base type, so
 * chained setters return AbstractImageBuilder, which still exposes display().
 */
package club.daltelio.fresco.builder;

import android.graphics.Point;

import club.daltelio.fresco.view.FrescoImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * Fresco 图片显示类，根据{@link AbstractImageBuilder} 设置的参数显示图片
 */
public class FrescoImageDisplayer extends AbstractImageBuilder {


    @Override
    public void display() {
        // Without a view the call does nothing, and no error or callback is raised.
        if (imageView == null) {
            return;
        }
        applyOptions(imageView, cornerRadius, showPlaceholder, autoPlay, resize, postProcessor);
        imageView.setTapToRetryEnabled(tapToRetry);
        // A false value leaves the view's current circle setting as it was, rather than turning it
        // off.
        if (rounded) {
            imageView.setCircle(true);
        }
        if (animated) {
            imageView.loadAnimatedUrl(url, resId);
        } else {
            imageView.loadUrl(url, resId);
        }
    }


    private void applyOptions(FrescoImageView imageView, int cornerRadius, boolean showPlaceholder, boolean autoPlay, Point resize, Postprocessor postProcessor) {
        imageView.setAnim(autoPlay);
        imageView.setCornerRadius(cornerRadius);
        // The fade time is fixed and no setter exists for it.
        imageView.setFadeTime(300);
        // The radius is already passed to setCornerRadius above; RoundingParams are built only for
        // a positive radius, so 0 adds no rounding.
        if (cornerRadius > 0) {
            RoundingParams params = new RoundingParams();
            params.setCornersRadius(cornerRadius);
            imageView.setRoundingParmas(params);
        }
        if (showPlaceholder) {
            imageView.showPlaceholder();
        }
        if (postProcessor != null) {
            imageView.setPostProcessor(postProcessor);
        }
        if (resize != null) {
            imageView.setResize(resize);
        }
    }
}
