/*
 * A fluent builder that records image settings in a private ImageConfig and applies them to a
 * SimpleDraweeView only in show(). The setters just store values, so setTarget and one of the uri
 * setters must be called before show. show dereferences the view and builds the image request from
 * the uri. It reuses the view's existing hierarchy and old controller where present, then installs
 * the new hierarchy and controller on the view.
 */
package com.pelvara.app.oa.file.preview;

import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoImageBuilder {
    public static FrescoImageBuilder create() {
        return new FrescoImageBuilder();
    }

    /**
     * Zero is the unset value for these fields. show applies a resource only when it is greater
     * than zero, and resizes only when both width and height are.
     */
    private static class ImageConfig {

        private Uri uri;
        private SimpleDraweeView view;
        private int placeholderRes;
        private int failureRes;
        private int width;
        private int height;

    }

    private ImageConfig config = new ImageConfig();

    private FrescoImageBuilder() {
    }

    public FrescoImageBuilder setPlaceholder(@DrawableRes int placeholderRes) {
        config.placeholderRes = placeholderRes;
        return this;
    }

    public FrescoImageBuilder setFailureImage(@DrawableRes int failureRes) {
        config.failureRes = failureRes;
        return this;
    }

    public FrescoImageBuilder setResize(float width, float height) {
        // Math.round on a float rounds half up to an int, so 99.5f becomes 100.
        config.width = Math.round(width);
        config.height = Math.round(height);
        return this;
    }

    public FrescoImageBuilder setResourceId(int resourceId) {
        config.uri = Uri.parse("res:///" + resourceId);
        return this;
    }

    public FrescoImageBuilder setUri(String uri) {
        config.uri = Uri.parse(uri);
        return this;
    }

    public FrescoImageBuilder setUri(Uri uri) {
        config.uri = uri;
        return this;
    }

    public FrescoImageBuilder setTarget(SimpleDraweeView target) {
        config.view = target;
        return this;
    }

    public void show() {
        GenericDraweeHierarchy hierarchy = config.view.getHierarchy();
        // A view without a hierarchy gets a default one built from its own resources before the
        // placeholder and failure images are applied.
        if (hierarchy == null) {
            hierarchy = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(config.view.getResources()).build();
        }
        if (config.placeholderRes > 0) {
            hierarchy.setPlaceholderImage(config.placeholderRes);
        }
        if (config.failureRes > 0) {
            hierarchy.setFailureImage(config.failureRes);
        }
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(config.uri);
        if (config.width > 0 && config.height > 0) {
            imageRequestBuilder.setResizeOptions(new ResizeOptions(config.width, config.height));
        }

        // Passing the old controller lets Fresco reuse it rather than create a new one on each
        // show.
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setOldController(
                config.view.getController())
                .setImageRequest(imageRequestBuilder.build());

        config.view.setHierarchy(hierarchy);
        config.view.setController(controller.build());
    }

}
